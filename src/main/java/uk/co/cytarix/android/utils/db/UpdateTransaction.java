/*
 * Runs one SQLite update as a single step of a larger transaction. It works either through the
 * platform update call, using a table, content values, a where clause and its arguments, or by
 * executing a raw SQL statement and then reading back the affected-row count. execute hands the
 * row count, or the SQLException thrown, to the base class, and transactionSucceeded there decides
 * the outcome. equals and hashCode add the where clause and its argument array to the base class
 * comparison.
 */
package uk.co.cytarix.android.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.utilclasses.LangUtils;

public class UpdateTransaction extends DBTransactionUnit
{
    private String mWhere;
    private String[] mWhereArgs;

    /**
     * Only the raw-statement constructor sets this flag, and it sends execute down the execSQL
     * branch. In that mode mWhereArgs carries the statement's bind arguments and mWhere stays
     * null.
     */
    private boolean usesSqlStatement = false;
    private String mSqlStatement;

    public UpdateTransaction(String table, ContentValues values,
            String where, String whereArgs[], Long expectedResult)
    {
        super(table, values, expectedResult);

        this.mWhere = where;
        this.mWhereArgs = whereArgs;
    }

    public UpdateTransaction(String table, ContentValues values,
                             String where, String whereArgs[], Long expectedResult,
                             int conflictAlgorithm)
    {
        super(table, values, expectedResult, conflictAlgorithm);

        this.mWhere = where;
        this.mWhereArgs = whereArgs;
    }

    /**
     * No table or values reach the base class in this form, so execute must run the statement
     * itself.
     */
    public UpdateTransaction(String sqlStatement, String[] arguments,
                             Long expectedResult)
    {
        super(expectedResult);

        this.mSqlStatement = sqlStatement;
        this.mWhereArgs = arguments;
        this.usesSqlStatement = true;
    }

    @Override
    public synchronized boolean execute(SQLiteDatabase db)
    {
        // The flag is set before any work, so it stays set even when the update throws.
        hasExecuted = true;
        // This stays -1 if the changes() query returns no row.
        long result = -1;
        try
        {

            if (usesSqlStatement)
            {
                if (mWhereArgs == null)
                {
                    db.execSQL(mSqlStatement);
                }
                else
                {
                    db.execSQL(mSqlStatement, mWhereArgs);
                }
                // execSQL returns nothing, so SQLite's changes() is queried for the number of rows
                // changed by the most recent statement on this connection. It must run straight
                // after execSQL on the same db. For example, an UPDATE touching 3 rows yields 3.
                Cursor c = db.rawQuery("Select changes()", null);
                if (c.moveToFirst())
                {
                    result = c.getLong(0);
                }
                LangUtils.closeQuietly(c);
            }
            else if (this.useConflictAlgorithm())
            {
                result = db.updateWithOnConflict(getTable(), getValues(), mWhere,
                                                 mWhereArgs, getConflictAlgorithm());
            }
            else
            {
                result = db.update(getTable(), getValues(), mWhere, mWhereArgs);
            }

            // A successful count goes to the base class here, while the catch below stores the
            // exception instead, so transactionSucceeded can tell the two apart.
            super.setResult(Long.valueOf(result));

        }
        catch (SQLException e)
        {
            super.setResult(e);
        }

        return this.transactionSucceeded();
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (mWhere == null ? 0 : mWhere.hashCode());
        // Arrays.hashCode hashes by content, matching Arrays.equals in equals, and a null array
        // hashes to 0.
        result = 31 * result + Arrays.hashCode(mWhereArgs);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof UpdateTransaction))
            return false;
        UpdateTransaction other = (UpdateTransaction) obj;
        if (mWhere == null)
        {
            if (other.mWhere != null)
                return false;
        }
        else if (!mWhere.equals(other.mWhere))
            return false;
        if (!Arrays.equals(mWhereArgs, other.mWhereArgs))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return new ToStringBuilder(this).append("where", mWhere)
                .append("whereargs", mWhereArgs).appendSuper(super.toString())
                .toString();
    }
}
