package uk.co.cytarix.android.activities.stock.search;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;

/**
 * Search criteria for StockSearchTask. It is Serializable so it can travel as the PARAMS extra to
 * StockList.
 */
public class StockSearchParameters implements Serializable {

	private static final long	serialVersionUID	= 1L;
	/**
	 * The default maximum number of records that will be returned
	 */
	public static final int DEFAULT_RECORD_LIMIT = 50;
	public String partNo;
	public String description;
	public String mfrPart;
	public boolean useWildcard = true;
	public  PartMode partMode = StockSearchParameters.PartMode.ALL;
	public  SearchMode		searchMode		= StockSearchParameters.SearchMode.LOCAL;
	public int recordLimit = DEFAULT_RECORD_LIMIT;
	public Integer jobId = 0;

	/**
	 * True only for a remote search where all three criteria are null or empty, since join treats
	 * null as empty. Local searches may run with no criteria.
	 */
	public boolean queryWarning() {
		return  StockSearchParameters.SearchMode.REMOTE.equals(searchMode)
				&& StringUtils.isEmpty(StringUtils.join(new String[]{partNo, description, mfrPart}));
	}

	/**
	 * Returns true if for a remote search the queryLimit was reached.
	 * @param resultSize the number of returned results
	 * @return true if the search was limited otherwise false
	 */
	public boolean wasSearchLimited(int resultSize) {
		// A remote result count equal to the limit, for example 50 of 50, is taken as truncated.
		return  StockSearchParameters.SearchMode.REMOTE.equals(searchMode)  && resultSize==recordLimit;
	}


	public enum SearchMode{
		LOCAL(true){
			@Override
			public boolean needsRemoteSearch(List<StockHeadersTableBean> current) {
				return false;
			}
		},

		REMOTE(false){
			@Override
			public boolean needsRemoteSearch(List<StockHeadersTableBean> current) {

				return true;
			}
		},

		/**
		 * Searches locally first and goes remote only when the local search found nothing.
		 */
		SOMEWHERE(true){
			@Override
			public boolean needsRemoteSearch(List<StockHeadersTableBean> current) {
				return current.isEmpty();
			}
		};

		boolean	needsLocal;

		SearchMode(final boolean needsLocal) {
			this.needsLocal = needsLocal;
		}

		public boolean needsLocalSearch() {
			return needsLocal;
		}

		public abstract boolean needsRemoteSearch(List<StockHeadersTableBean> current);

	}

	/**
	 * forEquipment is true for NEW_SALE_ONLY, REPLACEMENT_ONLY and SELECT.
	 */
	public enum PartMode{
		ALL(false),
		NEW_SALE_ONLY(true),
		REPLACEMENT_ONLY(true),
		SELECT(true),
		PART_ONLY(false);


		private boolean forEquipment;

		PartMode(final boolean forEquipment) {
			this.forEquipment = forEquipment;
		}

		/**
		 * Return true if the part list is to be used for equipment selection, false if general part.
		 *
		 * @return true if equipment selection.
		 */
		public boolean forEquipment() {
			return forEquipment;
		}


	}

}
