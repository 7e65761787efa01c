package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;

/**
 * The type Inbox message attachment bean.
 */
public class InboxMessageAttachmentBean extends MessageAttachmentBean<InboxMessageAttachmentFileBean> {
    /**
     * The constant GET_BEAN.
     */
    public static final String GET_BEAN = "getMessageAttachmentBean";

    /**
     * The constant PK_WHERE.
     */
    public static final String PK_WHERE = "MessageID = %s AND AttachmentID= %s ";
    /**
     * The constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The constant TABLE.
     */
    public static final String TABLE = DBTable.INBOX_MESSAGE_ATTACHMENTS.getTableName();
    /**
     * The constant COLUMNS.
     */
    public static final String[] COLUMNS = { "FileGUID", "MessageID", "AttachmentID" };

    /**
     * Boxed so a loaded row can hold null. getMessageID and getIdAsString both need it set.
     */
    private Integer messageID;

    /**
     * Adds the owning message id to the file and attachment columns the base class writes.
     */
    @Override public void setContentValues(ContentValues values) {
        values.put("MessageID", messageID);
        super.setContentValues(values);
    }

    @Override public void setFrom(ContentValues values) {
        messageID = values.getAsInteger("MessageID");
        super.setFrom(values);
    }

    /**
     * Gets attachments.
     *
     * @param messageId the message id
     * @return the attachments
     */
    public static ArrayList<InboxMessageAttachmentBean> getAttachments(final int messageId) {
        // The id is bound as a query argument. The result is an empty list when the message has no
        // attachments.
        final ArrayList<InboxMessageAttachmentBean> attachments = new ArrayList<InboxMessageAttachmentBean>(
            getBeans(InboxMessageAttachmentBean.class, COLUMNS, "MessageID = ?", new String[]{String.valueOf(messageId)}, null, null,
                null, null));
        return attachments;

    }

    /**
     * Gets message attachment bean.
     *
     * @param beanClass the bean class
     * @param cursor    the cursor
     * @return the message attachment bean
     */
    public static MessageAttachmentBean<InboxMessageAttachmentFileBean> getMessageAttachmentBean
        (Class<InboxMessageAttachmentBean> beanClass, Cursor cursor) {
        // The file is looked up by GUID and is null when no file row has that GUID.
        final MessageAttachmentBean<InboxMessageAttachmentFileBean> bean = getBean(beanClass, cursor);
        bean.file = InboxMessageAttachmentFileBean.getInstance(bean.getFileGUID());
        return bean;
    }

    /**
     * Gets message id.
     *
     * @return the message id
     */
    public int getMessageID() {
        return messageID;
    }

    /**
     * Sets message id.
     *
     * @param messageID the message id
     */
    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    /**
     * Supplies the value for the first placeholder of the attachment delete clause. Requires
     * messageID to be set.
     */
    @Override protected String getIdAsString() {
        return messageID.toString();
    }

    /**
     * Pairs with getIdAsString: this column name is filled into the "%s = ?" part of the delete
     * clause.
     */
    @Override protected String getIdColumn() {
        return "MessageID";
    }
}
