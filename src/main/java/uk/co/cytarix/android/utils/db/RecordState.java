/*
 * Four record states, each tied to an integer code from 0 to 3; getRecordState maps a code back to
 * its state and returns null for any other code.
 */
package uk.co.cytarix.android.utils.db;

public enum RecordState {
	UNCHANGED(0), ADDED(1), UPDATED(2), DELETED(3);
	public int code;

	RecordState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static RecordState getRecordState(int state) {
		for (RecordState recState : RecordState.values()) {
			if (recState.code == state) {
				return recState;
			}
		}
		return null;
	}

}
