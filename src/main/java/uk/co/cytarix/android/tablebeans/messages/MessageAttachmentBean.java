package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;

/**
 * The type Message attachment bean.
 *
 * @param <F> Message attachment file type
 */
public abstract class MessageAttachmentBean<F extends MessageAttachmentFileBean> extends TableBean implements Cloneable {

    /**
     * The constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = MessageAttachmentBean.class.getSimpleName();

    /**
     * The constant ATTACHMENT_PK_WHERE.
     */
    public static final String ATTACHMENT_PK_WHERE = StringUtils.join(new String[]{"%s = ? AND ", "AttachmentID", " = ?"});

    /**
     * The Attachment id.
     */
    protected Integer attachmentID;

    /**
     * The File guid.
     */
    protected String fileGUID;

    /**
     * The File.
     */
    public F file;

    /**
     * Instantiates a new Message attachment bean.
     */
    public MessageAttachmentBean() {
    }

    /**
     * Instantiates a new Message attachment bean.
     *
     * @param file         the file
     * @param attachmentId the attachment id
     */
    public MessageAttachmentBean(final F file, int attachmentId) {
        // The GUID is copied from the file so the row and the attached file agree; the file must
        // not be null.
        super();
        this.attachmentID = attachmentId;
        this.file = file;
        this.fileGUID = file.getFileGUID();
    }

    /**
     * Writes only the attachment's own columns. Subclasses add the owning record's id.
     */
    @Override public void setContentValues(ContentValues values) {
        values.put("FileGUID", fileGUID);
        values.put("AttachmentID", attachmentID);
    }

    @Override public void setFrom(ContentValues values) {
        attachmentID = values.getAsInteger("AttachmentID");
        fileGUID = values.getAsString("FileGUID");
    }

    /**
     * Gets attachment id.
     *
     * @return the attachment id
     */
    public int getAttachmentID() {
        // Unboxes; throws NullPointerException when the attachment id is unset.
        return attachmentID;
    }

    /**
     * Sets attachment id.
     *
     * @param attachmentID the attachment id
     */
    public void setAttachmentID(int attachmentID) {
        this.attachmentID = attachmentID;
    }

    /**
     * Gets file guid.
     *
     * @return the file guid
     */
    public String getFileGUID() {
        return fileGUID;
    }

    /**
     * Sets file guid.
     *
     * @param fileGUID the file guid
     */
    public void setFileGUID(String fileGUID) {
        this.fileGUID = fileGUID;
    }

    /**
     * Prepare composite transaction.
     *
     * @return the composite db transaction
     */
    protected static CompositeDBTransaction prepareTransaction() {
        final CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
        dbTransaction.setRequiresTransaction(true);

        return dbTransaction;
    }

    /**
     * Gets delete transaction.
     *
     * @return the delete transaction
     */
    public DBTransaction getDeleteTransaction() {

        final CompositeDBTransaction tx = prepareTransaction();
        final String table = getTableName(getClass());
        // The clause expands to "<id column> = ? AND AttachmentID = ?", e.g. "MessageID = ? AND
        // AttachmentID = ?" for inbox attachments.
        tx.addElement(new DeleteTransaction(table, String.format(ATTACHMENT_PK_WHERE, getIdColumn()),
                new String[]{getIdAsString(), attachmentID.toString()}, null));

        // the file itself is only removed when this attachment is its last user
        if (file.getUseCount() == 1) {
            tx.addElement(file.getDeleteTransaction());
        }
        return tx;

    }

    /**
     * Delete file.
     */
    public void deleteFile() {
        // InboxMessageBean calls this only after its delete transaction succeeds.
        file.deleteAttachment();
    }

    /**
     * Delete boolean.
     *
     * @return the boolean
     */
    public boolean delete() {
        // Runs the row deletes from getDeleteTransaction but does not call deleteFile.
        final DBManager db = ApplicationContext.getContext().getDBManager();
        final boolean result = db.executeTransaction(getDeleteTransaction());

        Log.d(TAG, "Attachment deleted");

        return result;
    }

    protected abstract String getIdAsString();

    protected abstract String getIdColumn();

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

        // The unchecked cast is only used to read the two compared fields.
        final MessageAttachmentBean<MessageAttachmentFileBean> other = (MessageAttachmentBean<MessageAttachmentFileBean>) obj;
        return new EqualsBuilder().append(attachmentID, other.attachmentID).append(fileGUID, other.fileGUID).isEquals();
    }

    @Override public int hashCode() {
        // Hashes the same two fields equals compares. The file and the owning message id are not
        // included, so equal ids and GUIDs on different messages compare equal.
        return new HashCodeBuilder(17, 7).append(attachmentID).append(fileGUID).toHashCode();
    }

}
