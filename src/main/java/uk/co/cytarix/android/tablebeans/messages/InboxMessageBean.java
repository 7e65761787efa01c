package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.enums.Transaction;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Holds all the information about a particular incoming message, as stored in the local inbox table.
 */
public class InboxMessageBean extends AbstractMessageBean<InboxMessageAttachmentBean> {

    /**
     * The constant GET_BEAN.
     */
    public static final String GET_BEAN = "getInboxMessageBean";
    /**
     * The constant PK_WHERE.
     */
    public static final String PK_WHERE = "MessageID = %s";
    /**
     * The constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The constant TABLE.
     */
    public static final String TABLE = DBTable.INBOX_MESSAGE.getTableName();

    private static final String TAG = InboxMessageBean.class.getSimpleName();

    //columns in the database

    /**
     * The constant COLUMNS.
     */
    public static final String[] COLUMNS = {"MessageID", "Subject", "Employee", "DocumentID", "Body", "DocTypeID",
        "SupDocID", "RecipientList", "MessageTypeID", "ParentMessageID", "ReceivedTime",
        "ReadTime", "RepliedTo", "Forwarded", "Status", "AuthorRecipientGroupID",
        "RecipientIDs"};
    /**
     * Identifies the source of the message
     */
    private String employee = null;

    private String receivedTime = null;
    private String readTime = null;
    private Boolean repliedto = null;
    private Boolean forwarded = null;
    private Integer authorRecipientGroupID = null;

    /**
     * Replaced wholesale when the bean is loaded from the database, with one entry per attachment
     * row of this message.
     */
    public ArrayList<InboxMessageAttachmentBean> attachments = new ArrayList<InboxMessageAttachmentBean>();

    /**
     * Base columns are written first, then the inbox-only ones.
     */
    @Override public void setContentValues(ContentValues values) {
        super.setContentValues(values);
        values.put("Employee", employee);
        values.put("ReceivedTime", receivedTime);
        values.put("ReadTime", readTime);
        values.put("RepliedTo", repliedto);
        values.put("Forwarded", forwarded);
        values.put("AuthorRecipientGroupID", authorRecipientGroupID);
    }

    @Override public void setFrom(ContentValues values) {
        super.setFrom(values);
        employee = values.getAsString("Employee");
        setReceivedTime(values.getAsString("ReceivedTime"));
        setReadTime(values.getAsString("ReadTime"));
        repliedto = getBoolean("RepliedTo", values);
        forwarded = getBoolean("Forwarded", values);
        authorRecipientGroupID = values.getAsInteger("AuthorRecipientGroupID");

    }

    /**
     * Stamps the attachment with this message's id. The message id must already be set, because
     * the int setter unboxes it.
     */
    @Override public void addAttachment(InboxMessageAttachmentBean attachment) {
        attachment.setMessageID(this.messageID);
        attachments.add(attachment);
    }

    /**
     * Builds an inbox message bean from the cursor and loads its attachments.
     *
     * @param beanClass the bean class
     * @param cursor    the cursor
     * @return the inbox message bean
     */
    public static InboxMessageBean getInboxMessageBean(Class<InboxMessageBean> beanClass, Cursor cursor) {
        // Recipient groups are resolved by the shared factory first. Attachments are then loaded
        // using the message id it just read.
        final InboxMessageBean bean = getAbstractMessageBean(beanClass, cursor);
        bean.attachments = InboxMessageAttachmentBean.getAttachments(bean.messageID);

        return bean;
    }

    /**
     * Gets the bean with the ID specified
     *
     * @param id the id
     * @return instance
     * @throws SQLException the sQL exception
     */
    public static InboxMessageBean getInstance(int id) throws SQLException {

        Cursor c = null;
        InboxMessageBean result = null;
        try {
            final DBManager db = ApplicationContext.getContext().getDBManager();
            // Returns null when no row matches; the cursor is always closed.
            c = db.getItem(TABLE, "MessageID", COLUMNS, id);

            if (c.moveToFirst()) {

                result = getInboxMessageBean(InboxMessageBean.class, c);
            }
        } finally {

            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Gets employee.
     *
     * @return the employee
     */
    public String getEmployee() {
        return employee;
    }

    /**
     * Sets employee.
     *
     * @param employee the employee
     */
    public void setEmployee(String employee) {
        this.employee = employee;
    }

    @Override public boolean isIncoming() {
        return true;
    }

    /**
     * Gets received time.
     *
     * @return the received time
     */
    public String getReceivedTime() {
        return receivedTime;
    }

    /**
     * Sets received time.
     *
     * @param receivedTime the received time
     */
    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * Sets received.
     *
     * @param receivedTime the received time
     */
    public void setReceived(LocalDateTime receivedTime) {
        this.receivedTime = DateUtility.getInternalDate(receivedTime);
    }

    /**
     * Gets read time.
     *
     * @return the read time
     */
    public String getReadTime() {
        return readTime;
    }

    /**
     * Sets read time.
     *
     * @param readTime the read time
     */
    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    /**
     * Is repliedto boolean.
     *
     * @return the boolean
     */
    public boolean isRepliedto() {
        // Unboxes; throws NullPointerException if the flag was never set or loaded. The same
        // applies to isForwarded and getAuthorRecipientGroupID.
        return repliedto;
    }

    /**
     * Sets repliedto.
     *
     * @param repliedto the repliedto
     */
    public void setRepliedto(boolean repliedto) {
        this.repliedto = repliedto;
    }

    /**
     * Is forwarded boolean.
     *
     * @return the boolean
     */
    public boolean isForwarded() {
        return forwarded;
    }

    /**
     * Sets forwarded.
     *
     * @param forwarded the forwarded
     */
    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean#getAuthorRecipientGroupID()
     */
    @Override public int getAuthorRecipientGroupID() {
        return authorRecipientGroupID;
    }

    /**
     * Sets author recipient group id.
     *
     * @param authorRecipientGroupID the author recipient group id
     */
    public void setAuthorRecipientGroupID(int authorRecipientGroupID) {
        this.authorRecipientGroupID = authorRecipientGroupID;
    }

    /**
     * Is empty boolean.
     *
     * @return the boolean
     */
    public boolean isEmpty() {
        // True only for a bean that has no message id, such as one never loaded or saved.
        return messageID == null;
    }

    /**
     * Is message unread boolean.
     *
     * @return the boolean
     */
    public boolean isMessageUnread() {
        // Only the Received status counts as unread. Read, Sent and Archived do not.
        return Status.Received.code == getStatus();
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean#getAttachments()
     */
    @Override public ArrayList<InboxMessageAttachmentBean> getAttachments() {
        return attachments;
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean#getFrom()
     */
    @Override public String getFrom() {
        return getEmployee();
    }

    /**
     * Mark as read. <p/> <p>This changes the status of the message in the local database and queues a read
     * notification transaction.</p>
     */
    public void markAsRead() {
        // Only a Received message moves to Read, so repeated calls queue at most one read
        // notification.
        if (!isMessageUnread()) {
            return;
        }

        // The status and read time are set on the bean before getUpdateTX, so the update writes
        // the new values.
        setStatus(Status.Read.code);

        // Stored in the same internal text format used for receivedTime.
        readTime = LocalDateTime.now().toString(DateUtility.INTERNAL_DATE_FORMAT);

        final CompositeDBTransaction dbUnit = prepareTransaction();

        dbUnit.addElement(getUpdateTX());
        // The row update and the queued read notification go in one composite, so both are written
        // or neither is.
        dbUnit.addElement(MessageTransactionBean.getInsertTransaction(messageID, Transaction.READ_NOTIFICATION));

        final DBManager db = ApplicationContext.getContext().getDBManager();
        db.executeTransaction(dbUnit);

        Log.d(TAG, "Message read - " + messageID);

    }

    /**
     * Get unread message count long.
     *
     * @return the long
     */
    public static long getUnreadMessageCount() {
        // Counts rows whose Status is the Received code, 300.
        return TableBean.getCount(TABLE, "Status = ?", new String[]{String.valueOf(Status.Received.getCode())});
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean#delete()
     */
    @Override public boolean delete() {
        // Everything added here runs as one transaction. It removes the message and its attachment
        // rows and queues notifications.
        final CompositeDBTransaction tx = prepareTransaction();

        // An unread message still gets a read notification before it is archived.
        if (isMessageUnread()) {
            tx.addElement(MessageTransactionBean.getInsertTransaction(messageID, Transaction.READ_NOTIFICATION));
        }

        tx.addElement(new DeleteTransaction(InboxMessageBean.TABLE, String.format(PK_WHERE, messageID), null, null));
        for (final MessageAttachmentBean<InboxMessageAttachmentFileBean> attachment : getAttachments()) {
            tx.addElement(attachment.getDeleteTransaction());
        }

        tx.addElement(MessageTransactionBean.getInsertTransaction(messageID, Transaction.ARCHIVE_FOR_INBOX));

        final DBManager db = ApplicationContext.getContext().getDBManager();
        final boolean result = db.executeTransaction(tx);

        Log.d(TAG, "Message deleted - " + messageID);

        // Stored files are removed only after the database work succeeds. A failed transaction
        // leaves them in place.
        if (result) {
            for (final MessageAttachmentBean<InboxMessageAttachmentFileBean> attachment : getAttachments()) {
                attachment.deleteFile();
            }
        }

        return result;
    }

    /**
     * Adds nothing beyond super.clone(); no field is copied here.
     */
    @Override public InboxMessageBean clone() throws CloneNotSupportedException {

        final InboxMessageBean clone = (InboxMessageBean) super.clone();

        return clone;
    }

    /**
     * Extends the base hash with the inbox-only columns. Attachments are not included, matching
     * equals.
     */
    @Override public int hashCode() {
        return new HashCodeBuilder(23, 7).appendSuper(super.hashCode()).append(employee).append(receivedTime).append
            (readTime).append(repliedto).append(forwarded).append(authorRecipientGroupID).toHashCode();
    }

    @Override public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj.getClass() != getClass()) {
            return false;
        }

        final InboxMessageBean other = (InboxMessageBean) obj;

        return new EqualsBuilder().appendSuper(super.equals(other)).append(employee, other.employee).append
            (receivedTime, other.receivedTime).append(readTime, other.readTime).append(repliedto, other.repliedto)
            .append
                (forwarded, other.forwarded).append(authorRecipientGroupID, other.authorRecipientGroupID).isEquals();
    }

    /**
     * Gets update transaction.
     *
     * @return the update transaction
     */
    public DBTransaction getUpdateTX() {
        // Writes every column from getContentValues to the row keyed by this message's id.
        return new UpdateTransaction(TABLE, getContentValues(), String.format(PK_WHERE, messageID), null,
            DBTransaction.SINGLE_UPDATE, 3);
    }

    /**
     * The enum Status.
     */
    public enum Status {
        /**
         * Sent status.
         */
        Sent(200),
        /**
         * Received status.
         */
        Received(300),
        /**
         * Read status.
         */
        Read(800), /**
         * Archived status.
         */
        Archived(900);

        /**
         * Maps stored codes back to constants; getStatus returns null for a code not listed, e.g.
         * 500.
         */
        private static final Map<Integer, Status> lookup =
            new HashMap<Integer, Status>();

        static {
            for (final Status s : EnumSet.allOf(Status.class)) {
                lookup.put(s.getCode(), s);
            }
        }

        /**
         * These codes are what the Status column holds, so changing one makes existing rows
         * unreadable as that status.
         */
        private int code;

        Status(int value) {
            this.code = value;
        }

        /**
         * Get status.
         *
         * @param code the code
         * @return the status
         */
        public static Status getStatus(int code) {
            return lookup.get(code);
        }

        /**
         * Gets code.
         *
         * @return the code
         */
        public int getCode() {
            return code;
        }
    }
}
