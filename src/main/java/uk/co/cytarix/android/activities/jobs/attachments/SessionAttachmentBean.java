/*
 * Maps one row of the session attachments table to a bean. setContentValues and setFrom convert
 * between fields and column values, insert writes a new row, and the static finders read the rows
 * for a job and session. The bean also implements EncryptedFile, locating its stored file through
 * the JOB_ATTACHMENT vault and a FileManager created on first use. getRemoveTransaction deletes
 * the row and the vault file inside one SQLite transaction. Equality rests on job, session and
 * filename, not on the row id.
 */
package uk.co.cytarix.android.activities.jobs.attachments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.attachments.FileManager;
import uk.co.cytarix.android.crypto.EncryptedFile;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.enums.FileType;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;

/**
 * File attachments
 */
public class SessionAttachmentBean extends TableBean implements EncryptedFile
{
	private static final long serialVersionUID = 1L;
	public final static String TABLE = DBTable.SESSION_ATTACHMENTS.tableName;
	/**
	 * The names must match the keys used in setContentValues and setFrom; getSessionAttachments
	 * queries exactly these columns.
	 */
	public final static String[] COLUMNS = { "_id", "JobID", "SessionID", "Filename", "Description", "Upload", "Filelength" };
	public final static String PK_WHERE = WHERE._Id.clause;
	private Integer id, jobId, sessionId;
	private String filename, description;
	/**
	 * A new bean is marked for upload and has length 0 until setFileSize is called.
	 */
	private Boolean upload = Boolean.TRUE;
	private Long filelength = 0L;
	/**
	 * Transient, so it is not serialized; getFileManager recreates it on first use after
	 * deserialization.
	 */
	private transient FileManager fileManager;

	public SessionAttachmentBean()
	{
	}

	/**
	 * @param jobId
	 * @param sessionId
	 * @param filename
	 */
	public SessionAttachmentBean(Integer jobId, Integer sessionId, String filename)
	{
		this.jobId = jobId;
		this.sessionId = sessionId;
		this.filename = filename;
	}

	/*
	 * (non-Javadoc) @see uk.co.cytarix.android.tablebeans.TableBean#setContentValues(android.content.ContentValues)
	 */
	@Override
    public void setContentValues(ContentValues vals)
	{
		// id is written here too; insert strips it so the database assigns a fresh row id.
		putValue("_id", id, vals);
		putValue("JobID", jobId, vals);
		putValue("SessionID", sessionId, vals);
		putValue("Filename", filename, vals);
		putValue("Description", description, vals);
		putValue("Upload", upload, vals);
		putValue("Filelength", filelength, vals);
	}

	/**
	 * @return the id
	 */
	public Integer getId()
	{
		return id;
	}

	/**
	 * @return the jobId
	 */
	public Integer getJobId()
	{
		return jobId;
	}

	/**
	 * @return the sessionId
	 */
	public Integer getSessionId()
	{
		return sessionId;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @return whether the attachment is to be uploaded
	 */
	public boolean toBeUploaded()
	{
		// A null upload value counts as false.
		return Boolean.TRUE.equals(upload);
	}

	/*
	 * (non-Javadoc) @see uk.co.cytarix.android.tablebeans.TableBean#setFrom(android.content.ContentValues)
	 */
	@Override
    public void setFrom(ContentValues cv)
	{
		id = getInteger("_id", cv, false);
		jobId = getInteger("JobID", cv, true);
		sessionId = getInteger("SessionID", cv, true);
		filename = getString("Filename", cv, true);
		description = getString("Description", cv, false);
		upload = getBoolean("Upload", cv);
		filelength = getLong("Filelength", cv, false);
	}

	/**
	 * @param db
	 * @return the id of the inserted row
	 * @throws MiderelDatabaseException
	 */
	@Override
	public long insert(DBManager db) throws MiderelDatabaseException
	{
		ContentValues vals = getContentValues();
		// Without _id, SQLite assigns a new row id, and that id is what this method returns.
		vals.remove("_id");
		InsertTransaction dbt = new InsertTransaction(TABLE, vals, 3);

		// Failure throws with the attempted values in the message instead of returning a sentinel
		// id.
		if (!db.executeTransaction(dbt))
			throw new MiderelDatabaseException("Unable to insert session attachment :" + vals);

		return dbt.getResult().getResult();
	}

	/**
	 * @param jobId
	 * @param sessionId
	 * @param fileName
	 * @return a new attachment bean
	 */
	public static SessionAttachmentBean getAttachment(Integer jobId, Integer sessionId, String fileName)
	{
		return new SessionAttachmentBean(jobId, sessionId, fileName);
	}

	/**
	 * @param jobId
	 * @param sessionId
	 * @return a cursor over the attachments for the session
	 */
	public static Cursor getSessionAttachmentsCursor(Integer jobId, Integer sessionId)
	{
        DBManager db = ApplicationContext.getContext().getDBManager();
		// Arguments go in job-then-session order and must line up with the placeholders in the
		// findAttachmentsBySession query string.
		String[] args = LangUtils.getAsStringArray(jobId, sessionId);
        return db.execSQLForResult(ApplicationContext.getContext().getString(R.string.findAttachmentsBySession), args);
	}

	/**
	 * @param jobId
	 * @param sessionId
	 * @return the {@link SessionAttachmentBean} for the session & job ID
	 */
	public static List<SessionAttachmentBean> getSessionAttachments(Integer jobId, Integer sessionId)
	{
		List<SessionAttachmentBean> result = new ArrayList<SessionAttachmentBean>();
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		try
		{
			c = db.getItems(TABLE, COLUMNS, WHERE.and(WHERE.JobId, WHERE.SessionId), LangUtils.getAsStringArray(jobId, sessionId), null, null, null,
					null);
			// An empty result makes moveToFirst false and gives an empty list. The do/while reads
			// the first row before advancing.
			if (c.moveToFirst())
			{
				do
				{
					result.add(getBean(SessionAttachmentBean.class, c));
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			// Runs even when getBean throws, so the cursor is never left open.
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	/*
	 * (non-Javadoc) @see uk.co.cytarix.android.crypto.EncryptedFile#getFilename()
	 */
	@Override
    public String getFilename()
	{
		return filename;
	}

	/*
	 * (non-Javadoc) @see uk.co.cytarix.android.crypto.EncryptedFile#getFileDirectory()
	 */
	@Override
    public String getFileDirectory()
	{
		return FileVault.JOB_ATTACHMENT.getPathManager().getFileDirectory(this);
	}

	/*
	 * (non-Javadoc) @see uk.co.cytarix.android.crypto.EncryptedFile#getFile()
	 */
	@Override
    public File getFile()
	{
		return getFileManager().getFile();
	}

	/* (non-Javadoc)
     * @see uk.co.cytarix.android.crypto.EncryptedFile#canWriteFile()
     */
    @Override
    public boolean canWriteFile()
    {
        return getFileManager().canWriteFile();
    }

    /*
	 * (non-Javadoc) @see uk.co.cytarix.android.crypto.EncryptedFile#getVaultRoot()
	 */
	@Override
    public File getVaultRoot()
	{
		return FileVault.JOB_ATTACHMENT.getDocumentRoot();
	}

	/*
	 * (non-Javadoc) @see uk.co.cytarix.android.crypto.EncryptedFile#getFileManager()
	 */
	@Override
    public FileManager getFileManager()
	{
		// Lazily create and cache the file manager
		if (fileManager == null)
			fileManager = new FileManager(this);
		return fileManager;
	}

	/*
	 * (non-Javadoc) @see uk.co.cytarix.android.crypto.EncryptedFile#getFileSize()
	 */
	@Override
    public long getFileSize()
	{
		// Returns the stored column value, not a size measured from the file on disk.
		return filelength;
	}

    public void setFileSize(Long fileSize)
    {
        this.filelength = fileSize;
    }
	
    @Override
    public FileType getFileType()
    {
    	return FileType.getFileType(filename);
    }
	
	/**
	 * @return a transaction designed to remove an attachment
	 */
	public DBTransactionUnit getRemoveTransaction()
	{
		// Overrides execute instead of performing an update: it deletes the row by primary key and
		// removes the vault file within one database transaction.
		return new DBTransactionUnit(TABLE, getContentValues(), DBTransaction.SINGLE_UPDATE)
		{
			@Override
			public boolean execute(SQLiteDatabase db)
			{
				hasExecuted = true;
				db.beginTransaction();
				try
				{
					// delete returns the number of rows removed, for example 1 for an existing id
					// and 0 if it was already gone.
					long res = Integer.valueOf(
						db.delete(getTable(), PK_WHERE, LangUtils.getAsStringArray(SessionAttachmentBean.this.id))
					).longValue();
					this.setResult(res);
					if (transactionSucceeded())
					{
						// The file is removed before setTransactionSuccessful. An IOException here
						// leaves the transaction unmarked, so endTransaction rolls the delete back
						// and the row survives.
						FileVault.removeAll(SessionAttachmentBean.this.getFile());
						db.setTransactionSuccessful();
					}
					return transactionSucceeded();
				}
				catch (SQLException e)
				{
					setResult(e);
					return false;
				}
				catch (IOException e)
				{
					setResult(e);
					return false;
				}
				finally
				{
					// Always runs; without setTransactionSuccessful it rolls the delete back.
					db.endTransaction();
				}
			}
		};
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (obj == this)
		{
			return true;
		}
		// An exact class check, so a subclass instance never equals this class. id and description
		// are ignored, so an unsaved bean equals its stored row.
		if (obj.getClass() != getClass())
		{
			return false;
		}
		final SessionAttachmentBean other = (SessionAttachmentBean) obj;
		return new EqualsBuilder().append(jobId, other.jobId).append(sessionId, other.sessionId).append(filename, other.filename).isEquals();
	}

	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so equal beans hash alike.
		return new HashCodeBuilder(37, 31).append(jobId).append(sessionId).append(filename).toHashCode();
	}

}
