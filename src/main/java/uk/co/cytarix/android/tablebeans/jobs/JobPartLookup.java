/*
 * Reference-table row that links a lookup ID to a part ID, with PartID as its only column beyond
 * the inherited ones. partId moves through ContentValues and is bound into prepared insert
 * statements, either by fixed position or by column name. The static helpers query the table
 * directly on a SQLiteDatabase, either from a lookup ID to its PartID or from a part ID back to
 * its LookupID.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.synchronization.AbstractRemoteReferenceTable;
import uk.co.cytarix.android.utils.data.WHERE;

public class JobPartLookup extends AbstractRemoteReferenceTable {

  private static final long serialVersionUID = 1L;

  public static final String TABLE = DBTable.JOB_PART_LOOKUP.tableName;
  public static final String[] COLUMNS = (String[]) ArrayUtils.addAll(ABSTRACT_COLUMNS, new String[] {
      "PartID"});

  private Integer partId;

  /**
   * @see AbstractRemoteReferenceBean#setContentValues(android.content.ContentValues)
   */
  @Override
  public void setContentValues(ContentValues cv) {
    super.setContentValues(cv);
    putValue("PartID", partId, cv);
  }

  /**
   * @see AbstractRemoteReferenceBean#setFrom(android.content.ContentValues)
   */
  @Override
  public void setFrom(ContentValues cv) {
    super.setFrom(cv);
    partId = getInteger("PartID", cv, false);
  }

  /**
   * @see AbstractRemoteReferenceTable#bindValuesForInsert(android.database.sqlite.SQLiteStatement)
   */
  @Override
  public void bindValuesForInsert(SQLiteStatement stmt) {
    super.bindValuesForInsert(stmt);
    // SQLite parameters are 1-based, so PartID fills the second placeholder. The insert SQL must
    // list PartID in that position.
    bindValue(stmt, 2, partId);
  }

  /**
   * @see AbstractRemoteReferenceTable#bindValue(android.database.sqlite.SQLiteStatement, java.lang.String, int)
   */
  @Override
  public void bindValue(SQLiteStatement stmt, String colName, int position) {
    // Only PartID is handled here. Every other column name goes to the parent, which binds the
    // inherited columns.
    if ("PartID".equals(colName)) {
      bindValue(stmt, position, partId);
    } else {
      super.bindValue(stmt, colName, position);
    }
  }

  /**
   * @return the partId
   */
  public Integer getPartId() {
    return partId;
  }

  public static Integer getPartId(SQLiteDatabase db, Integer lookupId) {
    // getValue reads PartID from the row matching WHERE.LookupId, and getLookupId below performs
    // the reverse query.
    return getValue(db, JobPartLookup.TABLE, "PartID", WHERE.LookupId.clause, lookupId);
  }

  public static Integer getLookupId(SQLiteDatabase db, Integer partId) {
    return getValue(db, JobPartLookup.TABLE, "LookupID", WHERE.PartId.clause, partId);
  }
}
