/*
 * Transient holder for one ACTIVE_INSPECTIONS row, an inspection ID with its status, filled from
 * ContentValues and converted to and from the DataTable format by the nested parser. getEntities
 * makes one entity per DataTable row through setFrom, while getDataTable writes a header and then
 * the IDs only.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

/** Holds the active inspections. */
public class ActiveInspections implements SyncTable<ActiveInspections> {

	private static final long serialVersionUID = 1L;
	private Long InspectID;
	/** Not-null value. */
	private int Status;

	public ActiveInspections() {
	}

	public ActiveInspections(Long InspectID) {
		this.InspectID = InspectID;
	}
	
	public ActiveInspections(Long InspectID, int Status) {
		this.InspectID = InspectID;
		this.Status = Status;
	}

	public Long getInspectID() {
		return InspectID;
	}

	public void setInspectID(Long InspectID) {
		this.InspectID = InspectID;
	}

	/** Not-null value. */
	public int getStatus() {
		return Status;
	}

	/** Not-null value. */
	public void setStatus(int Status) {
		this.Status = Status;
	}

	@Override
	public ActiveInspections setFrom(ContentValues data) {
		InspectID = data.getAsLong("InspectID");
		// getAsInteger returns an Integer, so a missing Status unboxes into the int field and
		// throws NullPointerException.
		Status = data.getAsInteger("Status");

		return this;
	}

	/** Parser to take DataTable data and produce transients. */
	public static class TableParser extends DataTableParser<ActiveInspections> {

		/**
		 * Only InspectID is declared, matching getDataTable, which never writes Status.
		 */
		@SuppressWarnings("unchecked")
		private static final Pair<String, WSType> COL_DEFS[] = (Pair<String, WSType>[]) new Pair<?, ?>[] {
				Pair.of("InspectID", WSType.I32)
				
		};

		@Override
		public AbstractList<ActiveInspections> getEntities(DataTable data) {
			ArrayList<ActiveInspections> list = new ArrayList<ActiveInspections>();

			for (ContentValues values : data.getData()) {
				list.add(new ActiveInspections().setFrom(values));
			}
			return list;
		}

		@Override
		public String getDataTable(List<ActiveInspections> inspect) {

			String retVal = getHeader(COL_DEFS);
			StringBuilder builder = new StringBuilder();
			for (ActiveInspections ent : inspect) {
				// InspectID
				builder.append('\u00aa');
				builder.append(ent.InspectID);
			}

			retVal += builder.toString();
			return retVal;
		}
	}
}
