/*
 * Maps each System type name, such as System.Int32, to a SQLite column type. It also converts
 * values, given as strings or read from a Cursor, into the string form stored in a data table. The
 * static lookup turns a type name back into its constant. Most constants use the default
 * conversions, while DOUBLE, DECIMAL and MIDEREL_BOOLEAN override them.
 */
package uk.co.cytarix.android.utilclasses;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum WSType {
    I16("System.Int16", "INTEGER"),
    I32("System.Int32", "INTEGER"),
    UID("System.Guid", "TEXT"),
    STR("System.String", "TEXT"),
    SINGLE("System.Single", "NUMERIC"),
    DOUBLE("System.Double", "NUMERIC") {
        @Override
        public String getDataTableValue(String string) {
            // toPlainString avoids exponent notation: Double.toString gives "1.0E-5" for 0.00001,
            // which becomes "0.000010". An unparsable string throws NumberFormatException.
            return new BigDecimal(string).toPlainString();
        }

        @Override
        public String getDataTableValueFromCursor(Cursor cursor, String columnName) {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            return getDataTableValue(Double.toString(cursor.getDouble(columnIndex)));
        }
    },
    DATETIME("System.DateTime", "TEXT"),
    DECIMAL("System.Decimal", "NUMERIC") {
        @Override
        public String getDataTableValue(String string) {
            return new BigDecimal(string).toPlainString();
        }

        @Override
        public String getDataTableValueFromCursor(Cursor cursor, String columnName) {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            return getDataTableValue(Double.toString(cursor.getDouble(columnIndex)));
        }
    },
    /**
     * INTEGER is a compile-time constant, so it can be named here even though the enum's other
     * static fields are set only after the constants.
     */
    MIDEREL_BOOLEAN("System.Int16", WSType.INTEGER) {
        // Any text other than "0" or "false", ignoring case, counts as true, and so does null:
        // "TRUE" and "1" give "-1", while "False" and "0" give "0".
        @Override
        public String getDataTableValue(String boolString) {
            //If neither "0" nor "false", then return -1
            if (!StringUtils.equalsIgnoreCase(boolString, "0") && !StringUtils.equalsIgnoreCase(boolString, "false")) {
                return "-1";
            } else { //False - return 0
                return "0";
            }
        }

        @Override
        public String getDataTableValueFromCursor(Cursor cursor, String columnName) {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            // A null or blank column becomes "false" and so stores "0", unlike a null passed
            // straight to getDataTableValue.
            return getDataTableValue(StringUtils.defaultIfBlank(cursor.getString(columnIndex), "false"));
        }

    },
    BOOLEAN("System.Boolean", "INTEGER"),
    BYTE("System.Byte", "BLOB"),
    BYTEARRAY("System.Byte[]", "BLOB");

    private static final String INTEGER = "INTEGER";
    private static final Map<String, WSType> lookup = new HashMap<String, WSType>();

    String type;
    String typeName;

    static {
        // A later constant overwrites an earlier one with the same key. I16 and MIDEREL_BOOLEAN
        // both use System.Int16, so that name resolves to MIDEREL_BOOLEAN.
        for (WSType wsType : EnumSet.allOf(WSType.class)) {
            lookup.put(wsType.type, wsType);
        }
    }

    WSType(String dataType, String tableType) {
        type = dataType;
        typeName = tableType;
    }

    public String toString() {
        return type;
    }

    public static WSType getWSType(String type) {
        // Returns null for a name that has no constant.
        return lookup.get(type);
    }

    public String getDataTableValueFromCursor(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        // A null column value becomes an empty string.
        return StringUtils.defaultString(cursor.getString(columnIndex));
    }

    public String getDataTableValue(String value) {
        return StringUtils.defaultString(value);
    }

    public String getTypeName() {
        return typeName;
    }


}
