package uk.co.cytarix.android.tablebeans.messages;

import android.database.Cursor;

import java.io.File;
import java.io.IOException;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.ReplaceTransaction;

/**
 * File row for outbox attachments.
 */
public class OutboxMessageAttachmentFileBean extends MessageAttachmentFileBean{
	

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.OUTBOX_MESSAGE_ATTACHMENT_FILES.getTableName();


	
    /**
     * Default Constructor
     */
    public OutboxMessageAttachmentFileBean() {
        super();
    }

    /**
     * Creates the file bean and attaches the given file to its file manager
     * 
     * @param guid the file GUID
     * @param url the attachment URL
     * @param file the file
     * @throws IOException
     */
    public OutboxMessageAttachmentFileBean(String guid, String url, File file) throws IOException {
        super();
        // The filename comes from the file on disk. All fields are set before the file is attached
        // through this bean's FileManager.
        this.setFilename(file.getName());
        this.setFileGUID(guid);
        this.setAttachment(url);
        this.getFileManager().attachFile(file);

    }
    
    
	/**
	 * Looks up a file bean by its file GUID
	 *
	 * @param id the file GUID
	 * @return the bean, or null if not found
	 */
	public static OutboxMessageAttachmentFileBean getInstance(String id) {
		Cursor c = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// Matches on GUID alone, so when several filenames share a GUID the first row returned
			// wins.
			c = db.getItem(TABLE, "FileGUID", COLUMNS, id);
			if (c.moveToFirst()) {
				return getBean(OutboxMessageAttachmentFileBean.class, c);
			} else {
				return null;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

    public DBTransaction getSaveTransaction() {
        return new ReplaceTransaction(TABLE, this.getContentValues());
    }
}
