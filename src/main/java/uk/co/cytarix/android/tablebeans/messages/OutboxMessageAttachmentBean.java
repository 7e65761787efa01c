package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;

/**
 * Attachment of an outbox message, keyed by message GUID plus attachment ID. It owns an
 * OutboxMessageAttachmentFileBean.
 */
public class OutboxMessageAttachmentBean extends MessageAttachmentBean<OutboxMessageAttachmentFileBean> {

	private static final long serialVersionUID = 1L;
	/**
	 * Supplies attachment IDs, which can be any int including negative. A repeated ID for the same
	 * message makes getSaveTransaction add no rows.
	 */
	private static final Random RANDOM = new Random();

	public static final String TABLE = DBTable.OUTBOX_MESSAGE_ATTACHMENTS.getTableName();
	private static final String GUID = "MessageGUID";
	private static final String UPLOAD = "Upload";

	/**
	 * The Columns
	 */
	public static final String[] COLUMNS = {GUID, "FileGUID",
        "AttachmentID", UPLOAD};

	/**
	 * The WHERE for the Primary Key.
	 */
	private static final String[] ARGS = {GUID, " = ? AND ", "AttachmentID", " = ?" };

	/**
	 * Primary Key Where
	 */
	public static final String PK_WHERE = StringUtils.join(ARGS);
    /**
     * Names the static factory method getOutboxMessageAttachmentBean below, so the two must stay
     * in step.
     */
    public static final String GET_BEAN = "getOutboxMessageAttachmentBean";
	//Fields
	private String messageGUID;


	/**
	 * Whether this file is to be uploaded
	 */
	private Boolean upload = true;

	/**
	 * Default Constructor
	 */
	public OutboxMessageAttachmentBean() {
		super();
	}

	/**
	 * Copies the file of an existing attachment.
	 *
	 * @param id the Message ID
	 * @param lookupFile the attachment to copy
	 * @param attachmentId the ID of this attachment
	 * @throws IOException
	 */
	public OutboxMessageAttachmentBean(String id, MessageAttachmentBean<?> lookupFile, int attachmentId) throws IOException{
		// Copies the source's GUID, URL and disk file into a new outbox file bean. Attaching the
		// file can throw IOException.
		super(new OutboxMessageAttachmentFileBean(lookupFile.getFileGUID(), lookupFile.file.getAttachment(), lookupFile.file.getFile()), attachmentId);
		this.setMessageGUID(id.toString());
		// Upload is needed only when the copied file has no server URL yet.
		upload = StringUtils.isEmpty(file.getAttachment());
	}

	/**
	 * Uses the supplied file bean as is, with a random attachment ID
	 * @param id the id the file belongs to
	 * @param file the file
	 */
	public OutboxMessageAttachmentBean(String id, OutboxMessageAttachmentFileBean file) {
		// The given file bean is used without copying, and upload keeps its default of true.
		super(file, RANDOM.nextInt());
		this.setMessageGUID(id);
	}

	/**
	 * Copies the file of an existing attachment, with a random attachment ID
	 *
	 * @param id the ID of the parent
	 * @param file the attachment to copy
	 * @throws IOException
	 */
	public OutboxMessageAttachmentBean(String id, MessageAttachmentBean<?> file) throws IOException {
		this(id, file, RANDOM.nextInt());
	}

	/**
	 * Copies an existing attachment for the same message
	 *
	 * @param file the attachment to copy
	 * @throws IOException
	 */
	public OutboxMessageAttachmentBean(OutboxMessageAttachmentBean file) throws IOException {
		// Keeps the same message GUID and takes a new random attachment ID.
		this(file.messageGUID, file);
	}

	/**
	 * Set the contentValues from the bean.
	 *
	 * @param cv The contentValues
	 */
	@Override
	public void setContentValues(ContentValues cv) {
		cv.put(GUID, messageGUID);
		cv.put(UPLOAD, upload);
		super.setContentValues(cv);
	}

	/**
	 * Populates the bean from the ContentValues object
	 *
	 * @param cv The ContentValues object
	 */
    @Override
    public void setFrom(ContentValues cv) {
        messageGUID = cv.getAsString(GUID);
        upload = getBoolean(UPLOAD, cv);
        super.setFrom(cv);

    }

	/**
	 * Get the Message GUID
	 *
	 * @return GUID
	 */
	public String getMessageGUID() {
		return messageGUID;
	}

	/**
	 * Set the GUID
	 *
	 * @param messageGUID The GUID
	 */
	public void setMessageGUID(String messageGUID) {
		this.messageGUID = messageGUID;
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.messages.MessageAttachmentBean#getIdAsString()
	 */
	@Override
	protected String getIdAsString() {
		return messageGUID;
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.messages.MessageAttachmentBean#getIdColumn()
	 */
	@Override
	protected String getIdColumn() {
		return GUID;
	}

	public boolean toBeUploaded() {
		return upload;
	}

    /**
     * Gets the attachements associated with the given GUID
     * @param messageUID the GUID
     * @return The attachement beans.
     */
    public static ArrayList<OutboxMessageAttachmentBean> getAttachments(String messageUID) {
        return new ArrayList<OutboxMessageAttachmentBean>(getBeans(OutboxMessageAttachmentBean.class,
                COLUMNS, GUID + " = ?", new String[] { messageUID }, null, null, null, null));
    }

    /**
     * Builds the bean from the cursor and loads its file bean.
     *
     * @param clzz The bean class
     * @param c The cursor
     * @return The attachment bean
     */
    public static OutboxMessageAttachmentBean getOutboxMessageAttachmentBean(Class<OutboxMessageAttachmentBean> clzz,
                                                                            Cursor c){
        OutboxMessageAttachmentBean bean = TableBean.getBean(clzz, c);
        // The file row is loaded by GUID in a separate query, and file stays null if no row
        // exists.
        bean.file = OutboxMessageAttachmentFileBean.getInstance(bean.getFileGUID());
        return bean;
    }

    /**
     * Reuses the GUID and URL of an existing file row matched by the parent folder's name.
     * Otherwise it gets a fresh random GUID, and a file with no parent always gets one.
     */
    public static OutboxMessageAttachmentBean getAttachment(String guid, File file) throws IOException {
        Pair<String, String> fileId;
        File fileParent = file.getParentFile();
        if (fileParent != null){
            Pair<String, String> filepath = MessageAttachmentFileBean.findFilePath(fileParent.getName());
            // An empty GUID from findFilePath is replaced by a random UUID, while the URL is kept
            // even when it is "".
            fileId = Pair.of(StringUtils.defaultIfEmpty(filepath.getLeft(), UUID.randomUUID().toString()), filepath.getRight());
        }
        else{
            fileId = Pair.of(UUID.randomUUID().toString(), "");
        }
        return new OutboxMessageAttachmentBean(guid, new OutboxMessageAttachmentFileBean(fileId.getLeft(), fileId.getRight(), file));
    }

	/**
	 * Obtain a database transaction to record it locally
	 */
	public DBTransaction getSaveTransaction() {

        CompositeDBTransaction dbUnit = AbstractMessageBean.prepareTransaction();
		// Rows are added only when this message GUID and attachment ID are not stored yet.
		// Otherwise the unit holds only what prepareTransaction put in it.
		if (getInstance(messageGUID, attachmentID) == null)
        {
            dbUnit.addElement(new InsertTransaction(TABLE, this.getContentValues(), 3));
            dbUnit.addElement(file.getSaveTransaction());
        }
		
		return dbUnit;
	}


    /**
     * Gets an instance
     * @param guid the guid
     * @param id the attachment ID
     * @return The instance
     */
    public static OutboxMessageAttachmentBean getInstance(String guid, int id) {
        OutboxMessageAttachmentBean bean = null;
        Cursor c = null;
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            // The attachment ID is bound as its decimal string.
            c = db.getItems(TABLE, COLUMNS, PK_WHERE, new String[] { guid, String.valueOf(id) }, null, null, null, null);
            if (c.moveToFirst()) {
                bean = getOutboxMessageAttachmentBean(OutboxMessageAttachmentBean.class, c);
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return bean;
    }

    /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#hashCode()
    */
    @Override
    public int hashCode() {
        // Adds messageGUID to the base hash, in step with equals.
        return new HashCodeBuilder(19, 11)
                .appendSuper(super.hashCode())
                .append(this.messageGUID)
                .toHashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        OutboxMessageAttachmentBean rhs = (OutboxMessageAttachmentBean) obj;
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.messageGUID, rhs.messageGUID).isEquals();
    }

    /**
     * Clone the object
     */
    @Override
    public OutboxMessageAttachmentBean clone() throws CloneNotSupportedException {
        // The copy shares the same file bean instance. upload is not copied, so it stays at the
        // default true.
        OutboxMessageAttachmentBean copy = new OutboxMessageAttachmentBean();
        copy.fileGUID = fileGUID;
        copy.attachmentID = attachmentID;
        copy.messageGUID = messageGUID;
        copy.file = file;

        return copy;
    }

}
