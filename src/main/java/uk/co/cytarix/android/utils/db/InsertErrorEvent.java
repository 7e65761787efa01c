/*
 * Wraps one ErrorLogTableBean so it can be passed around as a single event object.
 */
package uk.co.cytarix.android.utils.db;

import uk.co.cytarix.android.tablebeans.settings.ErrorLogTableBean;

public class InsertErrorEvent {

    private ErrorLogTableBean error;

    public InsertErrorEvent(ErrorLogTableBean error) {
        this.error = error;
    }

    public ErrorLogTableBean getError() {
        return error;
    }

}
