/*
 * Maps rows of the PhraseBook table and handles loading, writing and recovering them. Phrases with
 * positive ids come in through write from a DataTable and are removed by clear. Phrases with
 * negative ids are local: clear keeps them, getLocalPhrasesAsJson serialises them, and
 * recoverLocalPhrases inserts phrases read from Preferences. Each bean may carry a
 * PhraseBookUsageTableBean that counts how often the phrase is used, and compareTo sorts by that
 * count.
 */
package uk.co.cytarix.android.tablebeans.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;
import uk.co.cytarix.android.utils.data.DataTable;

/***********************************************************************************************************
 * This is the bean for the PhraseBook table.
 ***********************************************************************************************************/
public class PhraseBookTableBean extends LookupTableBean<PhraseBookTableBean> implements Comparable<PhraseBookTableBean>
{
	private static final long		serialVersionUID	= 1L;
	private static final String		TAG					= PhraseBookTableBean.class.getSimpleName();

	public static final String		GET_BEAN			= "getPhraseBookBean";
	public static final String		TABLE				= DBTable.PHRASE_BOOK.getTableName();

	public static final String		PHRASE_TYPE_ID		= "PhraseTypeID";
	public static final String		PHRASE				= "Phrase";

	public static final String		PK_WHERE			= "PhraseID = ?";
	/**
	 * Selection for local phrases, the rows with negative ids that clear leaves in place.
	 */
	public static final String		LOCAL_WHERE			= "PhraseID < 0 ";

	public static final String[]	COLUMNS				=
														{
															"PhraseID",
															"Phrase",
															"PhraseTypeID"
														};

	private String								phrase;
	private int									phraseTypeID;
	/**
	 * Null until set or loaded; isNew tests for null, and every method that calls intValue needs
	 * it set.
	 */
	private Integer								phraseID			= null;
	/**
	 * Usage row for this phrase; null when none exists yet, and then created by updateUsage or
	 * setPhraseUse.
	 */
	private PhraseBookUsageTableBean			usage				= null;

	public PhraseBookTableBean()
	{
	}

	@Override
	public void setContentValues(ContentValues values)
	{
		values.put("PhraseID", this.phraseID);
		values.put("Phrase", this.phrase);
		values.put("PhraseTypeID", this.phraseTypeID);
	}

	@Override
	public void setFrom(ContentValues values)
	{
		this.phraseID = values.getAsInteger("PhraseID");
		this.phrase = values.getAsString("Phrase");
		this.phraseTypeID = values.getAsInteger("PhraseTypeID");
	}

	public static void clear(DBManager db)
	{
		// Deletes only phrases with positive ids, so local rows with negative ids survive.
		final String SQL = " DELETE FROM PhraseBook WHERE PhraseID > 0 ";
		db.execSQL(SQL);
	}

	/*
	 * load usage details
	 */
	public static PhraseBookTableBean getPhraseBookBean(Class<PhraseBookTableBean> beanClass, Cursor cursor)
	{
		// Builds the bean from the cursor row, then runs a separate query for its usage row; usage
		// stays null when the phrase has no usage row.
		PhraseBookTableBean bean = TableBean.getBean(beanClass, cursor);
		bean.usage = PhraseBookUsageTableBean.getInstance(bean.phraseID.intValue());
		return bean;
	}

	/**
	 * Inserts one row per DataTable row, copying the three columns by name; existing rows are not
	 * removed here, clear does that. A null table is logged and skipped.
	 */
	public static void write(DBManager db, String table, DataTable data)
	{
		if (data == null)
		{
			Log.i(TAG, "No data found for " + table);
			return;
		}

		final int numberOfRows = data.getNumberOfRows();
		for (int i = 0; i < numberOfRows; i++)
		{
			ContentValues values = new ContentValues();
			for (int j = 0; j < COLUMNS.length; j++)
			{
				values.put(COLUMNS[j], data.getItem(i, COLUMNS[j]));
			}
			PhraseBookTableBean bean = new PhraseBookTableBean();
			// Going through setFrom and getContentValues applies the bean's column mapping; a
			// missing PhraseTypeID throws when it is unboxed.
			bean.setFrom(values);
			db.insertItem(TABLE, bean.getContentValues());
		}
		// Runs once after all the inserts, so usage rows are checked against the final set of
		// phrases.
		PhraseBookUsageTableBean.removeOrphans(db);
	}

	/**
	 * Returns a JSON array string holding every local phrase as toJSON renders it.
	 */
	public static String getLocalPhrasesAsJson()
	{
		JSONArray jsonPhrases = new JSONArray();
		List<PhraseBookTableBean> local = getBeans(PhraseBookTableBean.class, PhraseBookTableBean.COLUMNS, PhraseBookTableBean.LOCAL_WHERE,
				null, null, null, null, null);
		for (PhraseBookTableBean bean : local)
		{
			jsonPhrases.put(bean.toJSON());
		}
		return jsonPhrases.toString();
	}

	/**
	 * Re-inserts the phrases held as JSON by Preferences.getLocalPhrases. Malformed JSON throws
	 * MiderelRuntimeException.
	 */
	public static void recoverLocalPhrases(DBManager db)
	{
		Class<PhraseBookTableBean> c = PhraseBookTableBean.class;

		final String localPhrases = Preferences.getLocalPhrases();

		try
		{
			JSONArray jsonPhrases = new JSONArray(localPhrases);
			List<PhraseBookTableBean> beans = getBeans(c, jsonPhrases);

			for (PhraseBookTableBean bean : beans)
			{
				// Each recovered phrase is inserted as a new row.
				db.insertItem(TABLE, bean.getContentValues());
			}
		}
		catch (JSONException e)
		{
			throw new MiderelRuntimeException("Invalid JSON value for localPhrases", e);
		}
	}

	/**
	 * Overwrites the row matching phraseID; the usage count is not written here.
	 */
	public void update()
	{
		final DBManager db = ApplicationContext.getContext().getDBManager();
		db.updateItem(TABLE, "PhraseID", this.phraseID.intValue(), getContentValues());
	}

	public void delete()
	{
		final DBManager db = ApplicationContext.getContext().getDBManager();
		db.deleteItem(TABLE, "PhraseID", this.phraseID.intValue());
	}

	/**
	 * Creates a zero-count usage bean when none was loaded, then increments it; the first
	 * increment inserts the usage row and later ones update it.
	 */
	public void updateUsage() throws MiderelDatabaseException
	{
		if (this.usage == null)
		{
			this.usage = new PhraseBookUsageTableBean(this.phraseID.intValue());
		}
		this.usage.updateUsage();
	}

	public boolean isLocal()
	{
		// isNew is tested first, so intValue is never called on null.
		return isNew() || this.phraseID.intValue() < 0;
	}

	public boolean isNew()
	{
		return this.phraseID == null;
	}

	public int getPhraseID()
	{
		// Unboxes phraseID, so this throws on a new phrase.
		return this.phraseID;
	}

	public void setPhraseID(int phraseID)
	{
		this.phraseID = phraseID;
	}

	public String getPhrase()
	{
		return this.phrase;
	}

	public void setPhrase(String phrase)
	{
		this.phrase = phrase;
	}

	public int getPhraseTypeID()
	{
		return this.phraseTypeID;
	}

	public void setPhraseTypeID(int phraseTypeID)
	{
		this.phraseTypeID = phraseTypeID;
	}

	public int getPhraseUse()
	{
		// Zero when no usage row has been loaded or created.
		return this.usage == null ? 0 : this.usage.getPhraseUse();
	}

	public void setPhraseUse(int phraseUse)
	{

		// Creating the usage bean needs phraseID set. The new count stays in memory until the
		// usage row is written.
		if (this.usage == null)
		{
			this.usage = new PhraseBookUsageTableBean(this.phraseID.intValue());
		}
		this.usage.setPhraseUse(phraseUse);
	}

	/**
	 * Sorts the most used phrases first, then by phrase text ignoring case. Example: with uses of
	 * 5 and 2, the 5-use phrase gets 2 - 5 = -3, so it sorts first. Equal uses fall back to the
	 * text, and a null argument compares as equal.
	 */
	@Override
	public int compareTo(PhraseBookTableBean another)
	{
		if (another == null)
		{
			return 0;
		}
		int result = another.getPhraseUse() - getPhraseUse();
		if (result == 0)
		{
			result = this.phrase.compareToIgnoreCase(another.phrase);
		}
		return result;
	}

}
