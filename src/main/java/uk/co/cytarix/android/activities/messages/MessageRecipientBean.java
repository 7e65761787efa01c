/*
 * Non-persistent value pairing a message id with a recipient group id, copied to and from
 * ContentValues under the keys in COLUMNS. The group id is held as a string even though the
 * message id is an Integer.
 */
package uk.co.cytarix.android.activities.messages;

import android.content.ContentValues;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

public class MessageRecipientBean extends NonPersistentBean {
    private static final long serialVersionUID = 1L;
    public static final String[] COLUMNS = {"MessageID", "RecipientGroupID"};

    private Integer messageId;
    private String recipientId;

    @Override
    public void setFrom(ContentValues map) {
        // ContentValues returns null for a missing or unconvertible key, so either field may end
        // up null.
        messageId = map.getAsInteger(COLUMNS[0]);
        recipientId = map.getAsString(COLUMNS[1]);
    }

    @Override
    public void setContentValues(ContentValues values) {
        // Keys are written in the same order they are read, so a round trip through ContentValues
        // preserves both fields.
        values.put(COLUMNS[0], messageId);
        values.put(COLUMNS[1], recipientId);
    }

    public Integer getMessageId() {
        return messageId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }
}
