/*
 * Non-persistent pair of a message GUID and a numeric message id, read from and written to
 * ContentValues under the keys in COLUMNS. The fields are public and may be set directly.
 */
package uk.co.cytarix.android.activities.messages;

import android.content.ContentValues;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

public class MessageUploadResultBean extends NonPersistentBean {
    private static final long serialVersionUID = 1L;
    public static final String[] COLUMNS = { "MessageGUID", "MessageID" };

    public String messageGuid;
    public Integer messageId;

    @Override
    public void setFrom(ContentValues map) {
        // Index 0 is always the GUID and index 1 the id, in both directions.
        this.messageGuid = map.getAsString(COLUMNS[0]);
        this.messageId = map.getAsInteger(COLUMNS[1]);
    }

    @Override
    public void setContentValues(ContentValues values) {
        values.put(COLUMNS[0], messageGuid);
        values.put(COLUMNS[1], messageId);
    }
}
