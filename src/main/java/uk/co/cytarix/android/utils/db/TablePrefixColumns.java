package uk.co.cytarix.android.utils.db;

import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

/**
 * Utility for prefixing table name to column in sql statement.
 *
 * Provides a mechanism for forcing table names when joining tables
 * by applying the table name prefix to a column.
 */
public class TablePrefixColumns {

    /**
     * Qualify table column with the table name
     *
     * @param columns list of columns
     * @param beanClass the table bean to use
     * @param <B> extends the abstract bean
     * @return array of columns with table name qualified
     */
    public static <B extends AbstractDatabaseBean> String[] prefix(Class<B> beanClass,
                                          String[] columns) {
        // Example: for a bean whose table is "Job", {"ID", "Name"} becomes {"Job.ID", "Job.Name"}.
        // An empty array gives an empty array. Names are joined as-is without quoting.
        String[] result = new String[columns.length];
        String table = AbstractDatabaseBean.getTableName(beanClass);
        for (int i = 0; i < columns.length; i++) {
            result[i] = table + "." + columns[i];
        }
        return result;
    }
}
