/*
 * Looks up one row in the inbox attachment files table by its FileGUID, reusing the base file
 * bean's column list, and returns it as a bean, or null when no row matches.
 */
package uk.co.cytarix.android.tablebeans.messages;

import android.database.Cursor;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;

/**
 * The type Inbox message attachment file bean.
 */
public class InboxMessageAttachmentFileBean extends MessageAttachmentFileBean {
    /**
     * The constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The constant TABLE.
     */
    public static final String TABLE = DBTable.INBOX_MESSAGE_ATTACHMENT_FILES.getTableName();
    /**
     * The constant COLUMNS.
     */
    public static final String[] COLUMNS = MessageAttachmentFileBean.COLUMNS;

    /**
     * Gets instance.
     *
     * @param guid the guid
     * @return the instance
     */
    public static InboxMessageAttachmentFileBean getInstance(String guid) {
        // Starts as null so the finally block can tell whether getItem returned a cursor before
        // anything failed.
        Cursor cursor = null;

        try {
            final DBManager db = ApplicationContext.getContext().getDBManager();
            cursor = db.getItem(TABLE, "FileGUID", COLUMNS, guid);

            // A false result means no row has this GUID, and the cursor is still closed on the way
            // out.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Only the first row is read, and the bean is built before the finally block closes
            // the cursor.
            return getBean(InboxMessageAttachmentFileBean.class, cursor);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
