package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.attachments.FileManager;
import uk.co.cytarix.android.attachments.RemoteFile;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.enums.FileType;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;

/**
 * Shared base for inbox and outbox attachment file rows. A row is keyed by FileGUID plus Filename,
 * and FileURL holds the server location when there is one. The file on disk is reached through a
 * FileManager built on first use.
 */
public abstract class MessageAttachmentFileBean extends TableBean implements RemoteFile {

    private static final long serialVersionUID = 1L;

    /* Logging */
    private static final String TAG = MessageAttachmentFileBean.class.getSimpleName();

    // Table Columns and Aliases
    /**
     * The Database Columns
     */
    public static final String[] COLUMNS = {"FileGUID", "Filename", "FileURL"};

    //Fields
    /**
     * The File GUID
     */
    protected String fileGUID;
    /**
     * The Filename
     */
    protected String filename;

    /**
     * The Primary Key WHERE
     */

    private static final String[] ARGS = {
            "FileGUID", " =  ? AND ", "Filename", " = ?" };

    /**
     * Primary Key Where
     */
    public static final String PK_WHERE = StringUtils.join(ARGS);

    /**
     * The attachment URL
     */
    private String attachment;

    /**
     * Template with two %s placeholders, both filled with the same LIKE pattern. It searches both
     * file tables and returns the largest FileURL for each GUID, so a non-empty URL wins over an
     * empty or null one. The pattern is pasted into the SQL rather than bound, so any quote in it
     * must be doubled first.
     */
    private static final String FILE_PATH_SEARCH;

    static {
        String[] query = {
                "SELECT ", "FileGUID", ",max(", "FileURL", ") FROM ", DBTable.INBOX_MESSAGE_ATTACHMENT_FILES.getTableName(),
                " WHERE ", "FileGUID", " LIKE '%s'", " GROUP BY ", "FileGUID", " UNION ",
                "SELECT ", "FileGUID", ",max(", "FileURL", ") FROM ", DBTable.OUTBOX_MESSAGE_ATTACHMENT_FILES.getTableName(),
                " WHERE ", "FileGUID", " LIKE '%s'", " GROUP BY ", "FileGUID" };

        FILE_PATH_SEARCH = StringUtils.join(query);
    }

    /**
     * UNION collapses repeated GUIDs, so this yields 0 or 1: whether any row in either file table
     * still carries the GUID, not how many rows do.
     */
    private static final String ATTACHMENT_COUNT;

    static {
        String[] x = { "SELECT COUNT(*) FROM ( SELECT ", "FileGUID", " FROM ",
                DBTable.INBOX_MESSAGE_ATTACHMENT_FILES.getTableName(),
                " UNION ", " SELECT ", "FileGUID", " FROM ", DBTable.OUTBOX_MESSAGE_ATTACHMENT_FILES.getTableName(),
                ") WHERE ", "FileGUID", " = ?" };
        ATTACHMENT_COUNT = StringUtils.join(x);
    }

    /**
     * Has two placeholders, and the caller binds the same file GUID to both.
     */
    private static final String USE_COUNT;

    static {
        String[] x = { "SELECT SUM(idCount) FROM (  SELECT count(", "FileGUID", ") idCount FROM ",
                DBTable.INBOX_MESSAGE_ATTACHMENTS.getTableName(), " WHERE ", "FileGUID", " = ?",
                " UNION ",
                " SELECT count(", "FileGUID", ") idCount FROM ",
                DBTable.OUTBOX_MESSAGE_ATTACHMENTS.getTableName(), " WHERE ", "FileGUID", " = ?)" };
        USE_COUNT = StringUtils.join(x);
    }

    /**
     * Not serialized. After deserialization it is null and getFileManager builds it again.
     */
    private transient FileManager fileManager;

    /**
     * Sets the values to the ContentValues object
     *
     * @param cv The ContentValues Object
     */
    @Override
    public void setContentValues(ContentValues cv) {

        // Column names must match COLUMNS and setFrom.
        cv.put("FileGUID", fileGUID);
        cv.put("Filename", filename);
        cv.put("FileURL", attachment);

    }

    @Override
    public void setFrom(ContentValues cv) {
        fileGUID = cv.getAsString("FileGUID");
        filename = cv.getAsString("Filename");
        attachment = cv.getAsString("FileURL");
    }

    /**
     * Get the GUID
     *
     * @return The GUID
     */
    @Override
    public String getFileGUID() {
        return fileGUID;
    }

    /**
     * Set the File GUID .
     *
     * @param fileGUID The File GUID
     */
    public void setFileGUID(String fileGUID) {
        this.fileGUID = fileGUID;
    }

    /**
     * Set the Filename
     *
     * @param filename The Filename
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Get the attachment URL
     *
     * @return The Atttachment
     */
    public String getAttachment() {
        return attachment;
    }

    /**
     * Sets the attachment URL
     *
     * @param url The attachment URL
     */
    public void setAttachment(String url) {
        attachment = url;
    }

    @Override
    public FileType getFileType() {
        return FileType.getFileType(filename);
    }

    /**
     * Finds the file manager, creating it on first use
     *
     * @return the file manager
     */
    @Override
    public FileManager getFileManager() {
        // This also covers deserialized beans, because the transient field comes back null.
        if (fileManager == null) {
            fileManager = new FileManager(this);
        }
        return fileManager;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    /**
     * Method to work out if File has been downloaded
     *
     * @return Returns downloaded Status
     */
    @Override
    public boolean isDownloaded() {
        return getFileManager().isDownloaded();
    }

    /**
     * Gets the File from the file manager
     */
    @Override
    public File getFile() {
        return this.getFileManager().getFile();
    }

    /**
     * Can the files contents be written
     *
     * @return set
     */
    @Override
    public boolean canWriteFile() {
        return getFileManager().canWriteFile();
    }

    /**
     * Retrieves the number of times this file is referenced by a message attachment
     * bean
     *
     * @return The number
     */
    public long getUseCount() {
        DBManager db = ApplicationContext.getContext().getDBManager();
        return db.longForQuery(USE_COUNT, new String[] { fileGUID, fileGUID });
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.attachments.RemoteFile#getFileDirectory()
     */
    @Override
    public String getFileDirectory() {
        return FileVault.MESSAGE_ATTACHMENT.getPathManager().getFileDirectory(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.attachments.RemoteFile#getUrl()
     */
    @Override
    public String getUrl() {
        URL url = AppVariables.getInstance().getEncodedURL(attachment);
        return url.toExternalForm();
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.attachments.RemoteFile#getVaultRoot()
     */
    @Override
    public File getVaultRoot() {
        return FileVault.MESSAGE_ATTACHMENT.getDocumentRoot();
    }


    /**
     * Is this a server file or a local file?
     *
     * @return True if its a server file
     */
    public boolean isServerFile() {
        // A null or empty FileURL means the file exists only locally.
        return StringUtils.isNotEmpty(attachment);
    }

    /**
     * Gets the size of the file
     *
     * @return The file size
     */
    @Override
    public long getFileSize() {
        // A downloaded file is measured on disk, which avoids a network round trip.
        if (isDownloaded()) {
            return getFile().length();
        }
        else {
            return getRemoteFileSize();
        }
    }

    /**
     * Gets the file length by contacting the server, if possible.
     *
     * @return 0 if could not find contact server or could not find file size
     */

    private long getRemoteFileSize() {
        URL url = null;
        try {
            url = new URL(getUrl());
            URLConnection conn = url.openConnection();
            // URLConnection gives -1 when the server sends no length, so callers can see -1 as
            // well as 0.
            return conn.getContentLength();
        }
        catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad URL specified :" + url.toExternalForm());
        }
        catch (IOException e) {
            // A network failure is reported as size 0, not thrown.
            return 0;
        }
    }

    public DBTransaction getDeleteTransaction() {
        // Removes only this GUID and filename row from the table of the concrete subclass.
        return new DeleteTransaction(getTableName(getClass()), PK_WHERE,
                new String[] { fileGUID, filename }, null);
    }


    /**
     * Deletes the file attachment, checking first to see if no other
     * {@link MessageAttachmentBean}s still reference it
     *
     * @return true if the file was deleted
     */
    public boolean deleteAttachment() {
        DBManager db = ApplicationContext.getContext().getDBManager();
        // Any row for this GUID in either file table stops the delete. The file rows must already
        // be gone before the disk file is removed.
        long refCount = db.longForQuery(ATTACHMENT_COUNT, new String[] { fileGUID });
        if (refCount != 0) {
            Log.d(TAG, filename + " still has references.  Not deleting");
            return false;
        }
        File document = this.getFile();
        File folder = document.getParentFile();
        // The result reflects only the file delete. Removing the folder is best effort and fails
        // while it still holds other files.
        boolean result = document.delete();
        if (folder.delete()) {
            Log.d(TAG, "deleted directory " + folder.getAbsolutePath());
        }
        else {
            Log.d(TAG, "parent directory not deleted :" + folder.getAbsolutePath());
        }
        return result;
    }

    /**
     * Return a string description of this class
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("FileGUID", fileGUID)
                .append("Filename", filename)
                .append("FileURL", attachment)
                .toString();
    }

    /**
     * Returns the GUID and FileURL of the first file row whose FileGUID contains the vault path
     * built from the argument. The pattern has % on both sides, so partial matches count. Returns
     * ("", "") when nothing matches.
     */
    public static Pair<String, String> findFilePath(String filePathMatch) {
        filePathMatch =
                StringUtils.join(new String[] { "%",
                        FileVault.MESSAGE_ATTACHMENT.getPathManager().getPath(filePathMatch), "%" });
        // Escape quotes, as the value is placed inside a quoted SQL literal
        filePathMatch = filePathMatch.replace("'", "''");
        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor c = null;
        try {
            // SQL errors are rethrown unchecked.
            c = db.execSQLForResult(String.format(FILE_PATH_SEARCH, filePathMatch, filePathMatch),
                    null);
            if (c.moveToFirst()) {
                return Pair.of(c.getString(0), c.getString(1));
            }
        }
        catch (SQLException e) {
            throw new MiderelRuntimeException("Unexpected SQL Error: ", e);
        }
        finally {
            LangUtils.closeQuietly(c);
        }
        // An empty pair rather than null lets callers test with isEmpty or defaultIfEmpty.
        return Pair.of("", "");

    }

}
