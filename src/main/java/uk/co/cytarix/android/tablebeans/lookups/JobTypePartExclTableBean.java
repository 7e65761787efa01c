/*
 * Bean for a join table linking a job type to a stock type by the pair of IDs. getInstance queries
 * on both IDs through the PK_WHERE clause and turns the first match into a bean via
 * getJobTypePartExclBean, which wraps TableBean.getBean. equals and hashCode compare only the two
 * IDs, so beans loaded separately for the same pair are equal and hash alike.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobTypePartExclTableBean extends LookupTableBean<JobTypePartExclTableBean> {
	public static final String TABLE = DBTable.JOB_TYPE_PART_EXCL.getTableName();
	public static final String[] COLUMNS = { "JobTypeID", "StockTypeID" };

	/**
	 * Holds the name of the static getJobTypePartExclBean method below, as text.
	 */
	public static final String GET_BEAN = "getJobTypePartExclBean";

	//Note if column names change, review getInstance method
    private static final String PK_WHERE = "JobTypeID = ? AND StockTypeID = ?";

    /**
     * Both IDs start at 0 until setFrom fills them; setFrom can leave them null, because
     * ContentValues.getAsInteger returns null for a missing key.
     */
    private Integer jobTypeID = 0;
	private Integer stockTypeID = 0;


    @Override
	public void setContentValues(ContentValues values) {
		values.put("JobTypeID", jobTypeID);
		values.put("StockTypeID", stockTypeID);
	}

	@Override
	public void setFrom(ContentValues values) {
		jobTypeID = values.getAsInteger("JobTypeID");
		stockTypeID = values.getAsInteger("StockTypeID");
	}


	public static JobTypePartExclTableBean getInstance(int pJobTypeID, Integer pStockTypeID) {
        // A null stock type returns null without querying.
        if (pStockTypeID == null)
			return null;

		Cursor c = null;
		try {
			DBManager db  = ApplicationContext.getContext().getDBManager();
			// Order must match the two placeholders in PK_WHERE: job type first, then stock type.
			String[] whereValues = { String.valueOf(pJobTypeID),String.valueOf(pStockTypeID)};
			c = db.getItems(TABLE, COLUMNS,PK_WHERE, whereValues, null, null, null, null);
			if (c.moveToFirst()) {
                    // The finally block still closes the cursor after this bean is built, and the
                    // method falls through to return null when no row matches.
                    return getJobTypePartExclBean(JobTypePartExclTableBean.class, c);
            }
		} finally {
			LangUtils.closeQuietly(c);
		}

        return null;
    }


    public static JobTypePartExclTableBean getJobTypePartExclBean (Class<JobTypePartExclTableBean> pClass, Cursor pCursor) {
        // Builds the bean for the cursor's current row through TableBean.getBean and returns it
        // unchanged.
        JobTypePartExclTableBean inst = TableBean.getBean(pClass, pCursor);

        return inst;
    }

	public Integer getJobTypeID() {
		return jobTypeID;
	}



	public Integer getStockTypeID() {
		return stockTypeID;
	}


    @Override
    public String toString() {
        return "JobTypePartExclTableBean{" +
                "jobTypeID=" + jobTypeID +
                ", stockTypeID=" + stockTypeID +
                '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JobTypePartExclTableBean that = (JobTypePartExclTableBean) o;

        // Null-safe comparison: two null IDs count as equal, and a null never equals a non-null
        // value.
        if (jobTypeID != null ? !jobTypeID.equals(that.jobTypeID) : that.jobTypeID != null)
            return false;
        return !(stockTypeID != null ? !stockTypeID.equals(that.stockTypeID) : that.stockTypeID != null);

    }


    @Override
    public int hashCode() {
        int result = jobTypeID != null ? jobTypeID.hashCode() : 0;
        // For example, jobTypeID 2 and stockTypeID 5 give 31 * 2 + 5 = 67; because both fields
        // feed the hash, beans that are equal always get the same hash.
        result = 31 * result + (stockTypeID != null ? stockTypeID.hashCode() : 0);
        return result;
    }

}
