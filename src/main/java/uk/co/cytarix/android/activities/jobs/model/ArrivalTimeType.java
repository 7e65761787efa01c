/*
 * Lists the arrival time kinds. Each kind carries a numeric code, a display colour chosen from
 * that code, and an index into the arrivalTimeTypes string array. getArrivalType maps a stored
 * code back to its constant.
 */
package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public enum ArrivalTimeType {
	
	SCHEDULED(1, 0), RESPONSETIME(2, 1), ARRANGED(3, 2);
	
	public final int code;
	private int text;
	private int color;
	
	ArrivalTimeType(int code, int text) {
		this.code = code;
		this.text = text;
		
		// Code 1 gives blue, 2 black and 3 red. The yellow default is not reached by the three
		// declared constants.
		switch (code) {
		case 1:
			this.color = R.color.blue;
			break;
		case 2:
			this.color = R.color.black;
			break;
		case 3:
			this.color = R.color.red;
			break;
		default:
			this.color = R.color.yellow;
		
		}
	}
	
	
	public String getText() {
		// The text value is a zero-based array index. For example, ARRANGED reads element 2.
		return ApplicationContext.getContext().getResources().
				getStringArray(R.array.arrivalTimeTypes)[text];
	}
	
	public int getColor() {
		return ApplicationContext.getContext().getResources().
				getColor(color);
	}
	
	/**
	 * Get the relevant arrival time type from the code passed.
	 * @param code to match
	 * @return requested arrival time type.
	 */
	public static ArrivalTimeType getArrivalType(int code) {
		// A linear search over the constants. An unmatched code, such as 0, throws
		// IllegalArgumentException.
		for (ArrivalTimeType atf: ArrivalTimeType.values()) {
			if (code == atf.code)
				return atf;
		}
		throw new IllegalArgumentException("No Arrival Time Type with code " + code);
	}
}
