/*
 * Numbers four transaction kinds from 1 to 4 and resolves a code back to its constant through a
 * map built once when the class loads.
 */
package uk.co.cytarix.android.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Transaction {
	DELIVERY_NOTIFICATION(1),
	READ_NOTIFICATION(2),
    ARCHIVE_FOR_INBOX(3),
    ARCHIVE_FOR_OUTBOX(4);

    private static final Map<Integer, Transaction> lookup = new HashMap<>();

	static { for (Transaction t : EnumSet.allOf(Transaction.class)) lookup.put(t.code, t); }


    public final int code;

    Transaction(int code){
        this.code=code;
    }
    /**
     * Returns null for any code outside 1 to 4.
     */
    public static Transaction getTransaction(int code){
        return lookup.get(code);
    }
    public int getCode(){
        return this.code;
    }
}
