/*
 * Models an outgoing message stored in the outbox table, keyed by a GUID generated on the device,
 * along with its attachments. A new draft can be built from an inbox message as a reply or
 * forward, copying its subject, body, document links and attachments. saveAsDraft and send each
 * build one composite database transaction from prepareTransaction. That transaction inserts or
 * updates the row, depending on whether getInstance finds the GUID, and saves the attachments;
 * send also updates the parent inbox message. delete removes the row and its attachments and
 * queues an archive transaction once a positive MessageID exists. Attachment files are deleted
 * only after that transaction succeeds.
 */
package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.enums.MessageType;
import uk.co.cytarix.android.enums.Transaction;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable2;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;

public class OutboxMessageBean extends AbstractMessageBean<OutboxMessageAttachmentBean> {
	/**
	 * Holds the name of the static factory method getOutboxMessageBean defined below.
	 */
	public static final String GET_BEAN = "getOutboxMessageBean";
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.OUTBOX_MESSAGE.getTableName();
	/**
	 * getInstance and getUnsentMessages read exactly these columns, and setFrom then reads them
	 * back by name.
	 */
	public static final String[] COLUMNS = {"MessageGUID","MessageID","Subject","Body","CreatedTime","SentTime","Status","DocTypeID","DocumentID","SupDocID","DeliveryReceipt","ReadReceipt","RecipientList","MessageTypeID","ParentMessageID","RecipientIDs"};
	/**
	 * Produces "MessageGUID = ?", always paired with a one-element argument array holding the
	 * GUID.
	 */
	public static final String PK_WHERE = StringUtils.join(new String[]{ "MessageGUID", " = ?" });
	private static final String TAG = OutboxMessageBean.class.getSimpleName();
	
	private String messageGUID;
	private String createdTime;
	private String sentTime;
	private boolean deliveryReceipt;
	private boolean readReceipt;
	
	/**
	 * Each entry is stamped with this message's GUID by addAttachment; clone replaces the list
	 * with copies so clones never share attachment beans.
	 */
	private ArrayList<OutboxMessageAttachmentBean> attachments = new ArrayList<OutboxMessageAttachmentBean>();
	
	/**
	 * Each status code is stored in the Status column; isDraft compares it with DRAFT's code 100.
	 */
	public static enum Status{
		DRAFT(100),SENT(800),ARCHIVED(900);
		public final int code;
		private Status(int code){
			this.code = code;
		}
		public int getCode(){
			return this.code;
		}
	}	
	
	public OutboxMessageBean(){
	}
	
	/**
	 * A non-null originalMessage must be an InboxMessageBean, or Validate throws
	 * IllegalArgumentException. With no original, only the GUID, the type and the draft status are
	 * set.
	 */
	public OutboxMessageBean(MessageType type, AbstractMessageBean<?> originalMessage) throws IOException{
		InboxMessageBean orig = null;
		if(originalMessage != null){
			Validate.isInstanceOf(InboxMessageBean.class, originalMessage);
			orig = (InboxMessageBean)originalMessage;
		}
		// The GUID must be assigned before attachments are copied below, because both
		// getMessageGUID and addAttachment read it.
		setMessageGUID(UUID.randomUUID().toString());
		setMessageTypeID(type.getCode());
		setStatus(Status.DRAFT.code);
		if (orig != null) {
			setSubject(type.getSubject(orig.getSubject()));
			// The body is filled from the replyBody resource with the original sender, its
			// received time reformatted for display, its subject and its body.
			setBody(ApplicationContext.getContext().getString(R.string.replyBody, orig.getFrom(),
					DateUtility.parseDateTime(orig.getReceivedTime()).toString(DateUtility.DAY_TIME_DISPLAY_FORMAT), orig.getSubject(), orig.getBody()));
			setRecipientGroups(type.getNewRecipientGroups(orig));
			setParentMessageID(orig.getMessageID());
			setDocTypeID(orig.getDocTypeID());
			setDocumentID(orig.getDocumentID());
			setSupDocID(orig.getSupDocID());
			for(InboxMessageAttachmentBean att:orig.getAttachments()){
				addAttachment(new OutboxMessageAttachmentBean(this.getMessageGUID(), att));
			}
		}
	}
	
	

	@Override
	public boolean isOutgoing(){
		return true;
	}

	public String getMessageGUID() {
		return messageGUID;
	}
	
	@Override
	public boolean isValid() {
		// Null and empty strings both fail, so a message needs recipients, a subject and a body to
		// be valid.
		return StringUtils.isNotEmpty(getRecipientList()) && StringUtils.isNotEmpty(getSubject()) && StringUtils.isNotEmpty(getBody());
	}
	
	@Override
	public String[] getErrors(){
		ArrayList<String> errors = new ArrayList<String>();
		// Entries 0, 1 and 2 of the resource array describe missing recipients, subject and body.
		// For example, a message with recipients but no subject or body yields two errors, entries
		// 1 and 2.
		String messages[] = ApplicationContext.getContext().getResources().getStringArray(R.array.msgErrors);
		if(StringUtils.isEmpty(getRecipientList())){
			errors.add(messages[0]);
		}
		if(StringUtils.isEmpty(getSubject())){
			errors.add(messages[1]);
		}
		if(StringUtils.isEmpty(getBody())){
			errors.add(messages[2]);
		}
		return errors.toArray(new String[errors.size()]);
	}
	
	public void setMessageGUID(String messageGUID) {
		this.messageGUID = messageGUID;
	}

	public String getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public String getSentTime() {
		return sentTime;
	}
	public void setSentTime(String sentTime) {
		this.sentTime = sentTime;
	}
	public boolean isDeliveryReceipt() {
		return deliveryReceipt;
	}
	public void setDeliveryReceipt(boolean deliveryReceipt) {
		this.deliveryReceipt = deliveryReceipt;
	}
	public boolean isReadReceipt() {
		return readReceipt;
	}
	public void setReadReceipt(boolean readReceipt) {
		this.readReceipt = readReceipt;
	}
	
	@Override
	public ArrayList<OutboxMessageAttachmentBean> getAttachments() {
		return attachments;
	}
	@Override
	public void addAttachment(OutboxMessageAttachmentBean attachment){
		// Throws NullPointerException if no GUID has been set yet, because it dereferences
		// messageGUID.
		attachment.setMessageGUID(messageGUID.toString());
		attachments.add(attachment);
	}
	
	@Override
	public boolean hasAttachments(){
		return !attachments.isEmpty();
	}
	
	public DBTransaction getUpdateTransaction() {
		return new UpdateTransaction(TABLE, getContentValues(), PK_WHERE, new String[]{ messageGUID.toString() }, DBTransaction.SINGLE_UPDATE);
	}
	
	@Override
	public void send(){
		// Returns silently unless the message is both valid and still a draft, so a message
		// already marked SENT is never sent again.
		if(!BooleanUtils.and(new boolean[]{isValid(), isDraft()})){
			return;
		}
		// The same timestamp becomes the sent time, and also the created time if none was recorded
		// as a draft.
		final String now = DateUtility.getInternalDate(LocalDateTime.now());
		if(StringUtils.isEmpty(getCreatedTime())){
			setCreatedTime(now);
		}
		setSentTime(now);
		setStatus(Status.SENT.getCode());
		CompositeDBTransaction dbUnit = prepareTransaction();
		// getInstance queries the database: no existing row means an insert, otherwise the row is
		// updated by GUID.
		if(getInstance(messageGUID) == null){
			dbUnit.addElement(new InsertTransaction(TABLE, getContentValues(),3));
		}
		else{
			dbUnit.addElement(getUpdateTransaction());
		}
		// The parent inbox message is flagged as replied to for REPLY and REPLY_ALL, or as
		// forwarded for FORWARD. Its update joins the same unit for every type, including types
		// that change no flag.
		if(getParentMessageID() != null){
			InboxMessageBean original = InboxMessageBean.getInstance(getParentMessageID());
			switch(getMessageType()){
				case REPLY:case REPLY_ALL:
					original.setRepliedto(true);
					break;
				case FORWARD:
					original.setForwarded(true);
					break;
				default: break;
			}
			dbUnit.addElement(original.getUpdateTX());
		}
		// Attachment saves run in the same unit as the message row, so all of these writes go
		// through one executeTransaction call.
		for(OutboxMessageAttachmentBean att:getAttachments()){
			dbUnit.addElement(att.getSaveTransaction());
		}
		executeTransaction(dbUnit);
	}
	
	@Override
	public void saveAsDraft(){
		setStatus(Status.DRAFT.getCode());
		// Unlike send, which keeps an existing created time, each draft save overwrites the
		// created time with now.
		setCreatedTime(DateUtility.getInternalDate(LocalDateTime.now()));
		CompositeDBTransaction dbUnit = prepareTransaction();
		if(getInstance(messageGUID) == null){
			dbUnit.addElement(new InsertTransaction(TABLE, getContentValues(),3));
		}
		else{
			dbUnit.addElement(getUpdateTransaction());
		}
		for(OutboxMessageAttachmentBean att:getAttachments()){
			dbUnit.addElement(att.getSaveTransaction());
		}
		executeTransaction(dbUnit);
	}
	
	@Override
	public boolean delete(){
		CompositeDBTransaction tx = prepareTransaction();
		// The row delete and each attachment's delete transaction are added to one composite
		// transaction.
		tx.addElement(new DeleteTransaction(TABLE, PK_WHERE, new String[]{ messageGUID.toString() },null));
		for(MessageAttachmentBean<OutboxMessageAttachmentFileBean> attachment: getAttachments()){
			tx.addElement(attachment.getDeleteTransaction());
	    }
		// The archive request is queued only for a message that already carries a positive
		// MessageID.
		if(hasBeenSent()){	//only places in queue if in server
			tx.addElement(MessageTransactionBean.getInsertTransaction(messageID, Transaction.ARCHIVE_FOR_OUTBOX));
		}
		
		DBManager db = ApplicationContext.getContext().getDBManager();
	    boolean result = db.executeTransaction(tx);
	    Log.d(TAG, "Message deleted - " + messageID);
	    // Files are removed only after the database commit reports success, so a failed delete
	    // leaves the rows and their files together. The log line is written in both cases.
	    if(result){
		    for(MessageAttachmentBean<OutboxMessageAttachmentFileBean> attachment: getAttachments()){
		    	attachment.deleteFile();
		    }
	    }
		return result;
	}
	
	private boolean hasBeenSent(){
		// A null MessageID counts as zero: null gives false, 57 gives true.
		return ObjectUtils.defaultIfNull(getMessageID(), NumberUtils.INTEGER_ZERO).intValue() > 0;
	}
	
	@Override
	public String getFrom(){
		return AppVariables.getInstance().getUserName();
	}
	
	@Override
	public int getAuthorRecipientGroupID(){
		return ApplicationContext.getEmployee().getRecipientGroup().getRecipientGroupID();
	}
	
	@Override
	public void setContentValues(ContentValues values){
		super.setContentValues(values);
		// Booleans are stored as 1 or 0, and setFrom reads any value other than 1 as false.
		values.put("MessageGUID", messageGUID.toString());
		values.put("CreatedTime", createdTime);
		values.put("SentTime", sentTime);
		values.put("DeliveryReceipt", deliveryReceipt ? 1 : 0);
		values.put("ReadReceipt", readReceipt ? 1 : 0);
	}
	
	@Override
	public void setFrom(ContentValues values){
		super.setFrom(values);
		messageGUID = values.getAsString("MessageGUID");
		createdTime = values.getAsString("CreatedTime");
		sentTime = values.getAsString("SentTime");
		deliveryReceipt = values.getAsInteger("DeliveryReceipt") == 1;
		readReceipt = values.getAsInteger("ReadReceipt") == 1;
	}

	@Override
	public boolean isDraft(){
		return Status.DRAFT.code == getStatus();
	}

	@Override
	public OutboxMessageBean clone() throws CloneNotSupportedException {
		// The superclass copy would share the attachments list, so it is replaced with a new list
		// of cloned attachments.
		OutboxMessageBean clone = (OutboxMessageBean) super.clone();
		clone.attachments = new ArrayList<OutboxMessageAttachmentBean>();
		for(OutboxMessageAttachmentBean att:this.attachments){
			clone.attachments.add(att.clone());
		}
		return clone;
	}
	
	@Override
    public int hashCode() {
    	// Uses the same fields, the superclass state and the attachments as equals, so equal beans
    	// hash alike.
    	return new HashCodeBuilder(31,3).appendSuper(super.hashCode())
    									.append(messageGUID)
    									.append(createdTime)
    									.append(sentTime)
    									.append(deliveryReceipt)
    									.append(readReceipt)
    									.append(attachments).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
    	if (obj == null) { return false; }
        if (obj == this) { return true; }
        // Needs an exact class match, so an instance of a subclass never equals an
        // OutboxMessageBean.
        if (obj.getClass() != getClass()) {return false;}
        OutboxMessageBean other = (OutboxMessageBean)obj;
        return new EqualsBuilder().appendSuper(super.equals(other))
				        .append(messageGUID, other.messageGUID)
				        .append(createdTime, other.createdTime)
				        .append(sentTime, other.sentTime)
				        .append(deliveryReceipt, other.deliveryReceipt)
				        .append(readReceipt, other.readReceipt)
		                .append(attachments, other.attachments)
	                    .isEquals();
    }
    
	/**
	 * Describes the message columns and their web-service types. Recipient groups and attachments
	 * have their own tables below, each keyed by MessageGUID.
	 */
	public static DataTable2 getDataTable() {
		DataTable2 table = new DataTable2();
		table.addColumnHeader("MessageGUID", WSType.UID);
		table.addColumnHeader("MessageTypeID", WSType.I16);
		table.addColumnHeader("Subject", WSType.STR);
		table.addColumnHeader("Body", WSType.STR);
		table.addColumnHeader("CreatedTime", WSType.DATETIME);
		table.addColumnHeader("SentTime", WSType.DATETIME);
		table.addColumnHeader("DocTypeID", WSType.I16);
		table.addColumnHeader("DocumentID", WSType.I32);
		table.addColumnHeader("SupDocID", WSType.I32);
		table.addColumnHeader("DeliveryReceipt", WSType.MIDEREL_BOOLEAN);
		table.addColumnHeader("ReadReceipt", WSType.MIDEREL_BOOLEAN);
		table.addColumnHeader("ParentMessageID", WSType.I32);
		return table;
	}
	
	public static DataTable2 getRecipientDataTable() {
		DataTable2 table = new DataTable2();
		table.addColumnHeader("MessageGUID", WSType.UID);
		table.addColumnHeader("RecipientGroupID", WSType.I16);
		return table;
	}
	
	public static DataTable2 getAttachmentsDataTable(){
		DataTable2 table = new DataTable2();
		table.addColumnHeader("MessageGUID", WSType.UID);
		table.addColumnHeader("Filename", WSType.STR);
		table.addColumnHeader("Filelength", WSType.I32);
		table.addColumnHeader("FileGUID", WSType.STR);
		return table;
	}
    
	public static List<OutboxMessageBean> getUnsentMessages(){
		// Selects messages stamped with a sent time that still have no MessageID, oldest sent time
		// first.
		return AbstractMessageBean.getBeans(OutboxMessageBean.class, COLUMNS, 
				"MessageID IS NULL AND SentTime IS NOT NULL", null, null, null, "SentTime", null);
	}
	
	/**
	 * Fills the bean from the cursor's current row, then loads its attachments from their own
	 * table by the bean's GUID.
	 */
	public static OutboxMessageBean getOutboxMessageBean(final Class<OutboxMessageBean> beanClass, final Cursor cursor){
		OutboxMessageBean bean = AbstractMessageBean.getAbstractMessageBean(beanClass, cursor);
		bean.attachments = OutboxMessageAttachmentBean.getAttachments(bean.messageGUID.toString());
		return bean;
	}
	
	/**
	 * Returns null when no row matches; the cursor is closed in finally even if reading the row
	 * throws.
	 */
	public static OutboxMessageBean getInstance(String gUid){
		OutboxMessageBean result = null;
		Cursor c = null;
		try{
			DBManager db = ApplicationContext.getContext().getDBManager();
			c = db.getItem(TABLE, "MessageGUID", COLUMNS, gUid);
			if(c.moveToFirst()){
				result = getOutboxMessageBean(OutboxMessageBean.class, c);
			}
		}
		finally{
			LangUtils.closeQuietly(c);
		}
		return result;
	}

}
