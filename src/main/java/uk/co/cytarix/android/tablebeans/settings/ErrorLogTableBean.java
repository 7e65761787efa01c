/*
 * Builds, stores and reads rows of the error log table. Each row records the app version, where
 * the error happened and what it was, a stack trace, a timestamp and a sent flag. The two
 * getInstance factories fill an unsaved bean, either from a Throwable or from a source, number and
 * message. setFrom and setContentValues map between the fields and the column names, insert and
 * update write the row through the DBManager, and getUnsentErrors reads back every row still
 * flagged unsent. A bean can also capture a zipped logcat dump to a file. The file's path is
 * stored in the row, and the file is deleted once the bean is marked sent.
 */
package uk.co.cytarix.android.tablebeans.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.usewebservice.utils.MiderelVersion;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.InsertTransaction;

/***********************************************************************************************************
 * This bean table represents the ErrorLog Sql Lite Database table
 ***********************************************************************************************************/

public class ErrorLogTableBean extends TableBean {
	private static final long	serialVersionUID	= 1L;
	private static final String	TAG					= ErrorLogTableBean.class.getSimpleName();
	/**
	 * Chunk size, in bytes, for copying logcat output into the zip stream in captureLogCat.
	 */
	private static final int	BUFFER				= 2048;

	/**
	 * Used by captureLogCat: the dump file name prefix, and the folder under external storage
	 * where dumps are written.
	 */
	public static final String	LOG_PREFIX			= "CatLog_";
	public static final String	LOG_BASE			= "/Miderel/logs/";

	public static final String	TABLE				= DBTable.ERROR_LOG.getTableName();

	public static final String	VERSION_MAJOR		= "VersionMajor";
	public static final String	VERSION_MINOR		= "VersionMinor";
	public static final String	VERSION_BUILD		= "VersionBuild";
	public static final String	VERSION_REVISION	= "VersionRevision";
	public static final String	ERROR_SOURCE		= "ErrorSource";
	public static final String	ERROR_NUMBER		= "ErrorNumber";
	public static final String	ERROR_MESSAGE		= "ErrorMessage";
	public static final String	STACK_TRACE			= "StackTrace";
	public static final String	ERROR_TIME			= "ErrorTime";
	public static final String	ERROR_TYPE			= "ErrorType";
	public static final String	SENT				= "Sent";
	public static final String	DATA				= "Data";
	public static final String	LOGCATFILENAME		= "LogCatFileName";

	/**
	 * Query projection for getUnsentErrors; the names match the column constants above, with the
	 * primary key first.
	 */
	public static final String[]	COLUMNS			=
	{
		"_id",
		"VersionMajor",
		"VersionMinor",
		"VersionBuild",
		"VersionRevision",
		"ErrorSource",
		"ErrorNumber",
		"ErrorMessage",
		"StackTrace",
		"ErrorTime",
		"ErrorType",
		"Sent",
		"Data",
		"LogCatFileName"
	};

	/**
	 * Zero until the row has been read from the database; update treats zero as not yet stored.
	 */
	private long								id;

	private int									versionMajor;
	private int									versionBuild;
	private int									versionRevision;
	private int									versionMinor;
	private String								errorSource;
	private int									errorNumber;
	private String								errorMessage;
	private String								stackTrace;
	private String								errorType;
	/**
	 * Stored in the ErrorTime column; both factories format it with
	 * DateUtility.SHORT_ZULU_DATE_FORMAT.
	 */
	private String								timeStamp;
	private boolean								sent;
	private String								data;
	/**
	 * Absolute path of the zipped logcat file set by captureLogCat, or null when none was
	 * captured, the capture failed or the bean was marked sent.
	 */
	private String								logCatFileName;

	public ErrorLogTableBean()
	{
	}

	/**
	 * The int and long columns are unboxed, so each must be present and non-null in values or this
	 * throws NullPointerException; Sent is read through the base class getBoolean helper.
	 */
	@Override
	public void setFrom(ContentValues values)
	{
		this.id = values.getAsLong("_id");
		this.versionMajor = values.getAsInteger("VersionMajor");
		this.versionMinor = values.getAsInteger("VersionMinor");
		this.versionBuild = values.getAsInteger("VersionBuild");
		this.versionRevision = values.getAsInteger("VersionRevision");
		this.errorSource = values.getAsString("ErrorSource");
		this.errorNumber = values.getAsInteger("ErrorNumber");
		this.errorMessage = values.getAsString("ErrorMessage");
		this.stackTrace = values.getAsString("StackTrace");
		this.timeStamp = values.getAsString("ErrorTime");
		this.errorType = values.getAsString("ErrorType");
		this.sent = getBoolean(SENT, values);
		this.data = values.getAsString("Data");
		this.logCatFileName = values.getAsString("LogCatFileName");

	}

	/**
	 * Writes every field under its column name, including _id; insert removes _id again so the
	 * database assigns a new key.
	 */
	@Override
	public void setContentValues(ContentValues values)
	{
		values.put("_id", this.id);
		values.put("VersionMajor", this.versionMajor);
		values.put("VersionMinor", this.versionMinor);
		values.put("VersionBuild", this.versionBuild);
		values.put("VersionRevision", this.versionRevision);
		values.put("ErrorSource", this.errorSource);
		values.put("ErrorNumber", this.errorNumber);
		values.put("ErrorMessage", this.errorMessage);
		values.put("StackTrace", this.stackTrace);
		values.put("ErrorTime", this.timeStamp);
		values.put("ErrorType", this.errorType);
		values.put("Sent", this.sent);
		values.put("Data", this.data);
		values.put("LogCatFileName", this.logCatFileName);
	}

	/**
	 * Builds an unsaved bean from a throwable: version fields from MiderelVersion, the full stack
	 * trace, the message and the current local time. ErrorType and ErrorSource describe the
	 * throwable chosen at the root step below, which is not always e itself. e must not be null,
	 * because its message is read directly.
	 */
	public static ErrorLogTableBean getInstance(Throwable e, String additionalMessage)
	{
		ErrorLogTableBean bean = new ErrorLogTableBean();

		MiderelVersion version = MiderelVersion.getInstance();
		bean.setVersionMajor(version.major);
		bean.setVersionMinor(version.minor);
		bean.setVersionBuildNo(version.build);
		bean.setVersionRevision(version.revision);
		bean.setStackTrace(ExceptionUtils.getStackTrace(e));

		// Must run before isFilteredNetException below, which reads errorMessage for IOExceptions.
		// Example: message "timeout" with additionalMessage "sync" gives "timeout - sync"; a null
		// message becomes the text "null", because string concatenation prints it that way.
		bean.setErrorMessage(e.getMessage() + (additionalMessage != null ? " - " + additionalMessage : ""));
		bean.setTimeStamp(new LocalDateTime().toString(DateUtility.SHORT_ZULU_DATE_FORMAT));

		// This is an exact class match, so subclasses of MiderelRuntimeException do not copy their
		// data.
		if (e.getClass() == MiderelRuntimeException.class)
		{
			bean.setData(((MiderelRuntimeException) e).getData());
		}

		// Network failures are recorded as thrown; for anything else the deepest cause is used,
		// falling back to e when it has no cause. Example: a RuntimeException wrapping an
		// SQLException records the SQLException's class and top frame.
		Throwable root = bean.isFilteredNetException(e) ? e : ObjectUtils.defaultIfNull(ExceptionUtils.getRootCause(e), e);
		if (root != null)
		{
			bean.setErrorType(root.getClass().getCanonicalName());
		}
		else
		{
			bean.setErrorType("null");
		}
		// The top stack frame of the chosen throwable gives ErrorSource, as in "Foo.bar Line No:
		// 42" prefixed with the package of Foo.
		StackTraceElement stk = root.getStackTrace()[0];
		bean.setErrorSource(stk.getClassName() + "." + stk.getMethodName() + " Line No: " + stk.getLineNumber());

		return bean;
	}

	/**
	 * Determine whether the exception is a filtered net exception
	 */
	public boolean isFilteredNetException(Throwable e)
	{
		// ConnectException, SocketException and their subclasses always count;
		// SocketTimeoutException is tested on its own, as it is not a SocketException.
		if (e instanceof ConnectException)
		{
			return true;
		}
		else if (e instanceof SocketException)
		{
			return true;
		}
		else if (e instanceof SocketTimeoutException)
		{
			return true;
		}
		else if (e instanceof IOException || e instanceof EOFException)
		{
			// Other IOExceptions, EOFException included, count only when the message already set
			// on this bean contains "Web service call". errorMessage must be set before this call,
			// or contains throws NullPointerException.
			if (this.errorMessage.contains("Web service call"))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds an unsaved bean for an error with no throwable: the version fields, the given source,
	 * number and message, and the current time. StackTrace, ErrorType and Data stay null.
	 */
	public static ErrorLogTableBean getInstance(String source, int errNum, String message)
	{
		ErrorLogTableBean bean = new ErrorLogTableBean();

		MiderelVersion version = MiderelVersion.getInstance();
		bean.setVersionMajor(version.major);
		bean.setVersionMinor(version.minor);
		bean.setVersionBuildNo(version.build);
		bean.setVersionRevision(version.revision);
		bean.setErrorNumber(errNum);
		bean.setErrorMessage(message);
		bean.setErrorSource(source);
		bean.setTimeStamp(new LocalDateTime().toString(DateUtility.SHORT_ZULU_DATE_FORMAT));
		return bean;
	}

	/**
	 * Returns the UnSent Errors from the log
	 * 
	 * @return the unsent errors
	 */
	public static ArrayList<ErrorLogTableBean> getUnsentErrors()
	{
		ArrayList<ErrorLogTableBean> unsent = new ArrayList<ErrorLogTableBean>();

		Cursor items = null;
		try
		{
			final DBManager db = ApplicationContext.getContext().getDBManager();
			// StringUtils.join with no separator concatenates its arguments, giving the selection
			// "Sent= 0". Rows come back in ascending ErrorTime string order.
			items = db.getItems(TABLE, COLUMNS, StringUtils.join("Sent", "= 0"), null, null, null, "ErrorTime", null);

			// An empty result leaves moveToFirst false, so the method returns an empty list rather
			// than null.
			if (items.moveToFirst())
			{
				do
				{
					unsent.add(getBean(ErrorLogTableBean.class, items));
				}
				while (items.moveToNext());
			}
		}
		finally
		{
			// Runs even when the query or bean building throws.
			LangUtils.closeQuietly(items);
		}

		return unsent;
	}

	public String getTimeStamp()
	{
		return this.timeStamp;
	}

	public void setTimeStamp(String timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public long getId()
	{
		return this.id;
	}

	public int getVersionMajor()
	{
		return this.versionMajor;
	}

	public void setVersionMajor(int versionMajor)
	{
		this.versionMajor = versionMajor;
	}

	public int getVersionMinor()
	{
		return this.versionMinor;
	}

	public void setVersionMinor(int versionMinor)
	{
		this.versionMinor = versionMinor;
	}

	public int getVersionBuildNo()
	{
		return this.versionBuild;
	}

	public void setVersionBuildNo(int versionBuildNo)
	{
		this.versionBuild = versionBuildNo;
	}

	public int getVersionRevision()
	{
		return this.versionRevision;
	}

	public void setVersionRevision(int versionRevision)
	{
		this.versionRevision = versionRevision;
	}

	public String getErrorSource()
	{
		return this.errorSource;
	}

	public void setErrorSource(String errorSource)
	{
		this.errorSource = errorSource;
	}

	public int getErrorNumber()
	{
		return this.errorNumber;
	}

	public void setErrorNumber(int errorNumber)
	{
		this.errorNumber = errorNumber;
	}

	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getStackTrace()
	{
		return this.stackTrace;
	}

	public void setStackTrace(String stackTrace)
	{
		this.stackTrace = stackTrace;
	}

	public String getErrorType()
	{
		return this.errorType;
	}

	public void setErrorType(String errorType)
	{
		this.errorType = errorType;
	}

	public boolean isSent()
	{
		return this.sent;
	}

	public void setSent(boolean sent)
	{
		this.sent = sent;
		// Marking sent also deletes the logcat file and clears its path, so the zip can no longer
		// be read. Call update afterwards to persist both the flag and the cleared file name.
		if (sent)
		{
			deleteLogCat();
		}
	}

	/**
	 * Get the data for this error
	 * 
	 * @return the data for this error
	 */
	public String getData()
	{
		return this.data;
	}

	/**
	 * Set the data, a representation of the parameters associated with this error
	 * 
	 * @param data
	 *            the data
	 */
	public void setData(String data)
	{
		this.data = data;
	}

	/**
	 * Get the file name to logcat zip file for this error
	 * 
	 * @return the logcat
	 */
	public String getLogCatFileName()
	{
		return this.logCatFileName;
	}

	/**
	 * Get the Zipped Log File's contents
	 * 
	 * @return log file for this error
	 */
	public byte[] getLogCatZipped()
	{
		// Returns null when no path is stored, the file no longer exists or reading it fails; a
		// read failure is logged, not thrown.
		byte[] logCat = null;
		if (StringUtils.length(this.logCatFileName) > 0)
		{
			final File inFile = new File(this.logCatFileName);
			try
			{
				if (inFile.exists())
				{
					logCat = FileUtils.readFileToByteArray(inFile);
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "Reading Log file: " + inFile.getAbsolutePath(), e);

			}

		}
		return logCat;
	}

	/**
	 * Adds this bean as a new row inside an InsertTransaction and returns the new row id, or -1
	 * when the transaction fails. This bean's id field is not changed.
	 */
	@Override
	public long insert()
	{
		final DBManager db = ApplicationContext.getContext().getDBManager();

		ContentValues values = getContentValues();
		// Drops the _id put by setContentValues so the database assigns the key.
		values.remove(BaseColumns._ID);

		InsertTransaction insert = new InsertTransaction(TABLE, values, false);
		boolean success = db.executeTransaction(insert);
		return success ? insert.getResult().getResult().longValue() : -1;
	}

	public boolean update()
	{
		final DBManager db = ApplicationContext.getContext().getDBManager();
		// Zero means the row was never read from the database, so the bean is inserted instead;
		// that counts as success when the result is any id other than -1.
		if (this.id == 0)
		{
			return insert() != -1;
		}

		// Otherwise the row with this id is overwritten with every column.
		return db.updateItem(TABLE, this.id, getContentValues());
	}

	/**
	 * Dumps the current logcat buffer into a single zip entry and stores it through
	 * FileVaultManager. The dump uses -d, so the command exits after dumping, and the threadtime
	 * format. The file is written as CatLog_<timestamp>.zip under /Miderel/logs/ on external
	 * storage. On IOException it returns null and clears the file name.
	 */
	public File captureLogCat()
	{
		File path = new File(Environment.getExternalStorageDirectory(), LOG_BASE);
		File outFile = new File(path, LOG_PREFIX + LocalDateTime.now().toString(DateUtility.DATE_TIME_FILE_NAME_FORMAT) + ".zip");
		Log.d(TAG, "Creating log file " + outFile.getAbsolutePath());
		try
		{
			if (!path.exists())
			{
				path.mkdirs();
			}

			// The zip is built in memory and handed to FileVaultManager as one stream, so the
			// unzipped dump is not written to disk here.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zipOut = new ZipOutputStream(out);
			ZipEntry zEntry = new ZipEntry("catLog.txt");
			zipOut.putNextEntry(zEntry);

			ArrayList<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-d");
			commandLine.add("-v");
			commandLine.add("threadtime");

			// Runs logcat as a child process; -d makes it exit after dumping, so the read loop
			// below reaches the end of the stream.
			Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[] {}));

			BufferedInputStream inputLog = new BufferedInputStream(process.getInputStream());

			byte byteData[] = new byte[BUFFER];
			int count;
			// Copies up to BUFFER bytes at a time into the single zip entry until read returns -1.
			while ((count = inputLog.read(byteData, 0, BUFFER)) != -1)
			{
				zipOut.write(byteData, 0, count);
			}
			inputLog.close();

			// Closing finishes the entry and writes the archive's trailing directory. It must come
			// before out.toByteArray, or the stored bytes would not form a complete zip.
			zipOut.close();

			FileVaultManager.getInstance().storeStream(new ByteArrayInputStream(out.toByteArray()), outFile);

			// Set only after storing succeeds; a later insert or update persists it in
			// LogCatFileName.
			this.logCatFileName = outFile.getAbsolutePath();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Writing Log file", e);
			outFile = null;
			this.logCatFileName = null;
		}
		return outFile;

	}

	/**
	 * Does nothing when no path is stored; otherwise the path is cleared whether or not the delete
	 * succeeds.
	 */
	private void deleteLogCat()
	{
		if (StringUtils.length(this.logCatFileName) > 0)
		{
			File inFile = new File(this.logCatFileName);
			inFile.delete();
			this.logCatFileName = null;
		}

	}

}
