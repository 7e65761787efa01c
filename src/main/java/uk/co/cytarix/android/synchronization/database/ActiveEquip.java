/*
 * Transient holder for one ACTIVE_EQUIP row, an equipment ID with a timestamp, filled from
 * ContentValues and converted to and from the DataTable format by its nested parser. The parser
 * builds one entity per DataTable row through setFrom, and it writes a list back as a header
 * followed by the IDs only.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

public class ActiveEquip implements SyncTable<ActiveEquip> {

	private static final long serialVersionUID = 1L;
	private Long EquipID;
	/** Not-null value. */
	private long Timestamp;

	public ActiveEquip() {
	}

	public ActiveEquip(Long EquipID) {
		this.EquipID = EquipID;
	}
	
	public ActiveEquip(Long EquipID, long Timestamp) {
		this.EquipID = EquipID;
		this.Timestamp = Timestamp;
	}

	public Long getEquipID() {
		return EquipID;
	}

	public void setEquipID(Long EquipID) {
		this.EquipID = EquipID;
	}

	/** Not-null value. */
	public long getTimestamp() {
		return Timestamp;
	}

	/** Not-null value. */
	public void setTimestamp(long Timestamp) {
		this.Timestamp = Timestamp;
	}

	@Override
	public ActiveEquip setFrom(ContentValues data) {
		EquipID = data.getAsLong("EquipID");
		// data must carry Timestamp: getAsLong returns a Long, and unboxing a missing value into
		// the primitive field throws NullPointerException.
		Timestamp = data.getAsLong("Timestamp");

		return this;
	}

	/** Parser to take DataTable data and produce transients. */
	public static class TableParser extends DataTableParser<ActiveEquip> {

		@SuppressWarnings("unchecked")
		private static final Pair<String, WSType> COL_DEFS[] = (Pair<String, WSType>[]) new Pair<?, ?>[] {
				Pair.of("EquipID", WSType.I32),

		};

		@Override
		public AbstractList<ActiveEquip> getEntities(DataTable data) {
			ArrayList<ActiveEquip> list = new ArrayList<ActiveEquip>();

			for (ContentValues values : data.getData()) {
				list.add(new ActiveEquip().setFrom(values));
			}
			return list;
		}

		@Override
		public String getDataTable(List<ActiveEquip> equip) {

			String retVal = getHeader(COL_DEFS);
			StringBuilder builder = new StringBuilder();
			for (ActiveEquip ent : equip) {
				// EquipID
				builder.append('\u00aa');
				builder.append(ent.EquipID);
			}

			retVal += builder.toString();
			return retVal;
		}
	}
}
