/*
 * Maps each payment method between its numeric value and its display label, which is read from
 * string resources when the enum first loads, so the application context must already exist by
 * then.
 */
package uk.co.cytarix.android.utils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;

public enum PaymentMethod {
	
	CASH(1, ApplicationContext.getContext().getString(R.string.cash)),
	CHEQUE(2, ApplicationContext.getContext().getString(R.string.cheque)),
	CREDIT_CARD(3, ApplicationContext.getContext().getString(R.string.creditCard)),
	VIA_OFFICE(4, ApplicationContext.getContext().getString(R.string.viaOffice));
	
	public String method;
	public int miderelValue;
	
	private PaymentMethod(int value, String method) {
		this.method = method;
		this.miderelValue = value;
	}
	
	@Override
	public String toString() {
		return method;
	}
	
	public static String[] getMethods() {
		String[] result = new String[PaymentMethod.values().length];
		for(PaymentMethod method : PaymentMethod.values()) {
			// Indexing by ordinal keeps the array in declaration order, for example CASH at 0 and
			// VIA_OFFICE at 3.
			result[method.ordinal()] = method.toString();
		}
		return result;
	}
	
	public static int getMiderelValue(String method) {
		for(PaymentMethod m : PaymentMethod.values()) {
			// Matches the label exactly; an unknown label throws MiderelRuntimeException and a
			// null label throws NullPointerException here.
			if(method.equals(m.toString())) {
				return m.miderelValue;
			}
		}
		throw new MiderelRuntimeException("Problem trying to deal with unknown payment method - " + method);
	}
	
	public static PaymentMethod getPaymentMethod(int value) {
		for(PaymentMethod m : PaymentMethod.values()) {
			// Lookup is linear over the four values; for example 3 returns CREDIT_CARD, while 0
			// throws.
			if(m.miderelValue == value) {
				return m;
			}
		}
		throw new MiderelRuntimeException("Problem trying to deal with unknown payment method - " + value);
	}
	
}
