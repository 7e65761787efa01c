/*
 * Store entries built in code rather than read from a store row. Each subclass sets its display
 * name in the constructor and returns a fixed negative store id: -1, -2 or -3. All of them report
 * site id 0. Because the ids are negative and distinct, the entries can be mixed into store lists
 * and told apart by id.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public abstract class CompoundStoresTableBean extends StoresTableBean{

	private static final long serialVersionUID = 1L;

	@Override
	public Integer getSiteId() {
		return NumberUtils.INTEGER_ZERO;
	}

	public static class MoreStores extends CompoundStoresTableBean {
		
		private static final long serialVersionUID = 1L;

		/**
		 * Read from resources once, when the class is initialised. The application context must
		 * therefore be available before the first MoreStores is created.
		 */
		private static final String MORE = ApplicationContext.getContext().getString(R.string.more);

		public MoreStores() {
			super();
			this.store = MORE;
		}
		
		@Override
		public Integer getStoreId() {
			return NumberUtils.INTEGER_MINUS_ONE;
		}
	}

	public static class Vans extends CompoundStoresTableBean {
		
		private static final long serialVersionUID = 1L;
		
		private static final String VANS = ApplicationContext.getContext().getString(R.string.otherEngineersVans);
		
		public Vans() {
			super();
			this.store = VANS;
		}
		
		@Override
		public Integer getStoreId() {
			return -2;
		}
	}
	
	public static class EngineerPurchase extends CompoundStoresTableBean {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * A fixed English string, not a resource like the other two names.
		 */
		private static final String ENGINEER_PURCHASE = "Engineer Purchase";
		
		public EngineerPurchase() {
			super();
			this.store = ENGINEER_PURCHASE;
		}
		
		@Override
		public Integer getStoreId() {
			return -3;
		}
	}
}
