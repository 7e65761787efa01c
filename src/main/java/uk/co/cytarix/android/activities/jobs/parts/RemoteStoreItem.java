/*
 * Value object that groups a stock header ID, a stock state and a store ID as public, nullable
 * fields. Its equals and hashCode are built from all three fields, so equal field values behave as
 * equal keys.
 */
package uk.co.cytarix.android.activities.jobs.parts;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Holds the stock header ID, stock state and store ID of a stock item.
 */
public class RemoteStoreItem {
	public Long stockHeaderID;
	public Integer stockState;
	public Long storeID;

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Requires the exact same class, so a subclass instance never equals a RemoteStoreItem.
		if (obj.getClass() != getClass()) {
			return false;
		}
		RemoteStoreItem rhs = (RemoteStoreItem) obj;
		return new EqualsBuilder().append(stockHeaderID, rhs.stockHeaderID).append(stockState, rhs.stockState).append(storeID, rhs.storeID)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses 3 and 31 as the builder's seed and multiplier. Changing any field changes the hash,
		// so don't mutate an instance while it is held in a hashed collection.
		return new HashCodeBuilder(3, 31).append(stockHeaderID).append(stockState).append(storeID).toHashCode();
	}
}
