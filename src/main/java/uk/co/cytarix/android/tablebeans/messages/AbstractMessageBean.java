package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.enums.MessageType;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;

/**
 * Holds all the information about a particular message. Provides the generic contract for implementing classes.
 *
 * @param <A> the type parameter
 */
public abstract class AbstractMessageBean<A extends MessageAttachmentBean> extends TableBean<AbstractMessageBean> implements Cloneable {

    /**
     * Keep equal to the name of the static factory getAbstractMessageBean below; the two must be
     * renamed together.
     */
    protected static final String GET_BEAN = "getAbstractMessageBean";
    /**
     * The constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = AbstractMessageBean.class.getSimpleName();
    protected Integer messageID = null;
    /**
     * The Subject.
     */
    private String subject = null;
    /**
     * The Body.
     */
    private String body = null;
    /**
     * The Doc type id.
     */
    private Integer docTypeID = null;
    /**
     * The Document id.
     */
    private Integer documentID = null;
    /**
     * The Sup doc id.
     */
    private Integer supDocID = null;
    /**
     * The Parent message id.
     */
    private Integer parentMessageID = null;
    /**
     * Message Type ID (Predefined; Custom; Surveys; Chat etc.)
     */
    private Integer messageTypeID = null;
    /**
     * The Recipient list.
     */
    private String recipientList = null;
    /**
     * The Recipient ids.
     */
    protected String recipientIDs = null;
    /**
     * The Status.
     */
    private Integer status = null;

    private MessageType messageType;

    /**
     * Starts empty, so a bean whose RecipientIDs column is blank reports no recipient groups
     * rather than null.
     */
    protected HashSet<MessageRecipientGroupBean> recipients = new HashSet<MessageRecipientGroupBean>();

    /**
     * Column names here must match those read back in setFrom; unset fields are written as nulls.
     */
    @Override public void setContentValues(ContentValues values) {
        values.put("MessageID", messageID);
        values.put("Subject", subject);
        values.put("Body", body);
        values.put("DocumentID", documentID);
        values.put("DocTypeID", docTypeID);
        values.put("SupDocID", supDocID);
        values.put("RecipientList", recipientList);
        values.put("MessageTypeID", messageTypeID);
        values.put("ParentMessageID", parentMessageID);
        values.put("Status", status);
        values.put("RecipientIDs", recipientIDs);
    }

    @Override public void setFrom(ContentValues values) {
        messageID = values.getAsInteger("MessageID");
        subject = values.getAsString("Subject");
        body = values.getAsString("Body");
        status = values.getAsInteger("Status");

        // These columns are read as text and parsed, so a blank or whitespace-only value becomes
        // null instead of failing. Parsing uses Integer.decode rules, e.g. "42" gives 42 and "012"
        // gives 10 (octal); other non-numeric text throws NumberFormatException.
        docTypeID = NumberUtils.createInteger(StringUtils.defaultIfBlank(values.getAsString("DocTypeID"), null));
        documentID = NumberUtils.createInteger(StringUtils.defaultIfBlank(values.getAsString("DocumentID"), null));
        supDocID = NumberUtils.createInteger(StringUtils.defaultIfBlank(values.getAsString("SupDocID"), null));
        recipientList = values.getAsString("RecipientList");

        messageTypeID = values.getAsInteger("MessageTypeID");

        // Same blank-to-null parsing as the document ids above.
        parentMessageID = NumberUtils.createInteger(
            StringUtils.defaultIfBlank(values.getAsString("ParentMessageID"), null));
        recipientIDs = values.getAsString("RecipientIDs");

    }

    /**
     * Does the message have any attachments?
     *
     * @return the boolean
     */
    public boolean hasAttachments() {
        // Relies on getAttachments never returning null.
        return BooleanUtils.negate(getAttachments().isEmpty());
    }

    /**
     * Builds a message bean from the cursor and resolves its recipient groups.
     *
     * @param <M>       the type parameter
     * @param beanClass the bean class
     * @param cursor    the cursor
     * @return the abstract message bean
     */
    public static <M extends AbstractMessageBean<?>> M getAbstractMessageBean(Class<M> beanClass, Cursor cursor) {
        // Fills the plain columns first; recipient groups are then resolved from the
        // semicolon-separated RecipientIDs text.
        M bean = getBean(beanClass, cursor);

        if (StringUtils.isNotBlank(bean.recipientIDs)) {
            // Empty tokens are dropped, so "3;;5" yields groups 3 and 5. A token that is not a
            // number is read as 0 by toInt.
            for (final String id : StringUtils.split(bean.recipientIDs, ";")) {
                bean.recipients
                    .add(MessageRecipientGroupBean.getInstance(NumberUtils.toInt(id)));
            }
        }

        return bean;
    }

    /**
     * Add an attachment to this message.
     *
     * @param attachment the attachment
     */
    public abstract void addAttachment(A attachment);

    /**
     * Gets attachments.
     *
     * @return the attachments
     */
    public abstract ArrayList<A> getAttachments();

    /**
     * Gets author recipient group id - the group this message would be displayed as being sent to in the user's mailbox.
     *
     * @return the author recipient group id
     */
    public abstract int getAuthorRecipientGroupID();

    /**
     * Gets from - the address displayed as being from in the user's mailbox.
     *
     * @return from
     */
    public abstract String getFrom();

    /**
     * Prepare composite transaction.
     *
     * @return the composite db transaction
     */
    protected static CompositeDBTransaction prepareTransaction() {
        final CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
        // Callers add several related elements (row update, notification insert, deletes), and
        // this flags the whole composite to run as one transaction.
        dbTransaction.setRequiresTransaction(true);

        return dbTransaction;
    }

    /**
     * Gets message id.
     *
     * @return the message id
     */
    public Integer getMessageID() {
        return messageID;
    }

    /**
     * Sets message id.
     *
     * @param messageID the message id
     */
    public void setMessageID(Integer messageID) {
        this.messageID = messageID;
    }

    /**
     * Gets subject.
     *
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets subject.
     *
     * @param subject the subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Gets body.
     *
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * Sets body.
     *
     * @param body the body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Gets document id.
     *
     * @return the document id
     */
    public Integer getDocumentID() {
        return documentID;
    }

    /**
     * Sets document id.
     *
     * @param documentID the document id
     */
    public void setDocumentID(Integer documentID) {
        this.documentID = documentID;
    }

    /**
     * Gets doc type id.
     *
     * @return the doc type id
     */
    public Integer getDocTypeID() {
        return docTypeID;
    }

    /**
     * Sets doc type id.
     *
     * @param docTypeID the doc type id
     */
    public void setDocTypeID(Integer docTypeID) {
        this.docTypeID = docTypeID;
    }

    /**
     * Gets sup doc id.
     *
     * @return the sup doc id
     */
    public Integer getSupDocID() {
        return supDocID;
    }

    /**
     * Sets sup doc id.
     *
     * @param supDocID the sup doc id
     */
    public void setSupDocID(Integer supDocID) {
        this.supDocID = supDocID;
    }

    /**
     * Gets recipient list.
     *
     * @return the recipient list
     */
    public String getRecipientList() {
        return recipientList;
    }

    /**
     * Sets recipient list.
     *
     * @param recipientList the recipient list
     */
    public void setRecipientList(String recipientList) {
        this.recipientList = recipientList;
    }

    /**
     * Gets message type id.
     *
     * @return the message type id
     */
    public int getMessageTypeID() {
        // Unboxes the stored Integer, so this throws NullPointerException if the type id was never
        // set or loaded.
        return messageTypeID;
    }

    /**
     * Sets message type id.
     *
     * @param messageTypeID the message type id
     */
    public void setMessageTypeID(int messageTypeID) {
        this.messageTypeID = messageTypeID;
    }

    /**
     * Gets parent message id.
     *
     * @return the parent message id
     */
    public Integer getParentMessageID() {
        return parentMessageID;
    }

    /**
     * Sets parent message id.
     *
     * @param parentMessageID the parent message id
     */
    public void setParentMessageID(int parentMessageID) {
        this.parentMessageID = parentMessageID;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public int getStatus() {
        // Unboxes; throws NullPointerException when no status has been set or loaded.
        return status;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Gets recipient i ds.
     *
     * @return the recipient i ds
     */
    public String getRecipientIDs() {
        return recipientIDs;
    }

    /**
     * Sets recipient i ds.
     *
     * @param recipientIDs the recipient i ds
     */
    public void setRecipientIDs(String recipientIDs) {
        this.recipientIDs = recipientIDs;
    }

    /**
     * Resolved once and cached. Changing the type id after the first call does not change the
     * returned type.
     */
    public MessageType getMessageType() {
        if (messageType == null) {
            messageType = MessageType.getMessageType(this.messageTypeID);
        }

        return messageType;
    }

    public boolean isReceipt() {
        return MessageType.RECEIPT.equals(getMessageType());
    }

    /**
     * The base class only logs a warning. Message types that can be drafted or sent override this
     * and send().
     */
    public void saveAsDraft() {
        Log.w(TAG, "Unexpected call to save an unsupported message type");
    }

    public void send() {
        Log.w(TAG, "Unexpected call to save an unsupported message type");
    }

    public boolean isIncoming() {
        return false;
    }

    public boolean isOutgoing() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isDraft() {
        return false;
    }

    /**
     * Set the recipient groups to which the message will be sent.
     *
     * @param groups The target groups
     */
    public void setRecipientGroups(HashSet<MessageRecipientGroupBean> groups) {
        // Keeps the given set itself rather than a copy, so later changes to that set show up
        // here. The text fields below are rebuilt only by this call.
        this.recipients = groups;

        //Keep the stored id and name text fields in step with the groups
        final Integer[] ids = new Integer[groups.size()];
        final String[] names = new String[groups.size()];

        int i = 0;
        // Null entries are skipped. Group order follows the set's iteration order.
        for (final MessageRecipientGroupBean group : groups) {
            if (group != null) {
                ids[i] = group.getRecipientGroupID();
                names[i] = group.getRecipientGroup();
                i++;
            }
        }

        // Ids are joined with ";" and no space so getAbstractMessageBean can split them back; e.g.
        // groups 4 and 7 named Sales and Ops give "4;7" and "Sales; Ops".
        recipientIDs = StringUtils.join(ids, ";");
        recipientList = StringUtils.join(names, "; ");
    }

    public Set<MessageRecipientGroupBean> getRecipientGroups() {
        return recipients;
    }

    protected boolean executeTransaction(final DBTransaction transaction) {
        return ApplicationContext.getContext().getDBManager().executeTransaction(transaction);
    }

    public boolean delete() {
        return false;
    }

    public String[] getErrors() {
        return new String[0];
    }

    /**
     * Uses exactly the columns compared in equals. The cached message type and the recipient set
     * are left out.
     */
    @Override public int hashCode() {
        return new HashCodeBuilder(11, 7).append(messageID).append(subject).append(body).append(docTypeID).append
            (documentID).append(supDocID).append(parentMessageID).append(messageTypeID).append(recipientList).append
                (recipientIDs).append(status).toHashCode();
    }

    @Override public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // An exact class match is required, so beans of different subclasses are never equal, even
        // with identical columns.
        if (obj.getClass() != getClass()) {
            return false;
        }

        final AbstractMessageBean<?> other = (AbstractMessageBean<?>) obj;
        return new EqualsBuilder().append(messageID, other.messageID).append(subject, other.subject).append(body,
            other.body).append(docTypeID, other.docTypeID).append(documentID, other.documentID).append(supDocID,
            other.supDocID).append(parentMessageID, other.parentMessageID).append(messageTypeID, other.messageTypeID)
            .append(recipientList, other.recipientList).append(recipientIDs, other.recipientIDs).append(status,
                other.status).isEquals();
    }

}
