/*
 * Gives each sort order a fixed code from 0 to 2, with no reverse lookup from a code.
 */
package uk.co.cytarix.android.enums;

public enum SortTypes {
    SENDER(0),
	DATE_RECEIVED(1),
	SUBJECT(2);

    private final int code;

    SortTypes(int code){
        this.code=code;
    }

    public int getCode() {
        return code;
    }

}
