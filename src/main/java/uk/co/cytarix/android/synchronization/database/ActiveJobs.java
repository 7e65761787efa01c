/*
 * Holds one active-job row, a nullable JobID with its RecordModified text, and converts between
 * such rows and the sync layer's DataTable form through the nested TableParser.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

public class ActiveJobs implements SyncTable<ActiveJobs> {
	
	public static class TableParser extends DataTableParser<ActiveJobs> {
		@SuppressWarnings("unchecked")
		private static final Pair<String, WSType>[] COL_DEFS = new Pair[] {
			Pair.of("JobID", WSType.I32)};

		@Override
		public AbstractList<ActiveJobs> getEntities(final DataTable data) {
			final ArrayList<ActiveJobs> lst = new ArrayList<>();
			for (ContentValues row : data.getData()) {
				lst.add(new ActiveJobs().setFrom(row));
			}
			return lst;
		}

		@Override
		public String getDataTable(List<ActiveJobs> data) {
			final String header = getHeader(COL_DEFS);
			final StringBuilder buffer = new StringBuilder();
			for (ActiveJobs a : data) {
				buffer.append('\u00aa');
				buffer.append(a.JobID);
			}

			return header.concat(buffer.toString());
		}

	};

	private static final long serialVersionUID = 1L;
	
    private Long JobID;

    private String RecordModified;

	public ActiveJobs() {
	}

	public ActiveJobs(Long JobID) {
		this.JobID = JobID;
	}

	public ActiveJobs(Long JobID, String RecordModified) {
		this.JobID = JobID;
		this.RecordModified = RecordModified;
	}

	public Long getJobID() {
		return JobID;
	}

	public void setJobID(Long JobID) {
		this.JobID = JobID;
	}

	public String getRecordModified() {
		return RecordModified;
	}

	public void setRecordModified(String RecordModified) {
		this.RecordModified = RecordModified;
	}

	@Override
	public ActiveJobs setFrom(ContentValues values) {
		JobID = values.getAsLong("JobID");
		RecordModified = values.getAsString("RecordModified");
		return this;
	}
}
