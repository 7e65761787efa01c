/*
 * Maps rows of PhraseBookUsage, which holds one use count per phrase id. getInstance loads the row
 * for one phrase, updateUsage raises the count and then inserts or updates the row, and
 * removeOrphans deletes counts whose phrase is no longer in PhraseBook. As with phrases, negative
 * ids mark local rows: getLocalPhraseUsageAsJson serialises them and recoverLocalPhraseUsage
 * inserts rows read from Preferences.
 */
package uk.co.cytarix.android.tablebeans.settings;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;

public class PhraseBookUsageTableBean extends LookupTableBean
{
	private static final long	serialVersionUID		= 1L;
	private static final String	TAG						= PhraseBookUsageTableBean.class.getSimpleName();

	public static final String	TABLE					= DBTable.PHRASE_BOOK_USAGE.getTableName();

	public static final String	PHRASE_USE				= "PhraseUse";

	public static final String	LOCAL_WHERE				= "PhraseID < 0 ";

	public static final String[]	COLUMNS				=
														{
															"PhraseID",
															"PhraseUse"
														};

	/**
	 * Null only when the bean is built with the no-argument constructor and not yet loaded;
	 * update, delete and updateUsage unbox it.
	 */
	private Integer								phraseID	= null;

	/**
	 * Starts at zero, so a bean made for a phrase with no usage row counts up from nothing.
	 */
	private int									phraseUse	= 0;

	public PhraseBookUsageTableBean()
	{
		super();
	}

	public PhraseBookUsageTableBean(int phraseID)
	{
		super();
		this.phraseID = phraseID;
	}

	@Override
	public void setContentValues(ContentValues values)
	{
		values.put("PhraseID", this.phraseID);
		values.put("PhraseUse", this.phraseUse);
	}

	@Override
	public void setFrom(ContentValues values)
	{
		this.phraseID = values.getAsInteger("PhraseID");
		// Read as a string and parsed, so a missing or non-numeric value becomes 0 instead of
		// throwing.
		this.phraseUse = NumberUtils.toInt(values.getAsString("PhraseUse"));
	}

	/**
	 * Get the usage bean for the specified phrase
	 * 
	 * @param phraseId
	 *            the phrase ID
	 * 
	 * @return PhraseBookUsageTableBean, or null if there is no usage row
	 */
	public static PhraseBookUsageTableBean getInstance(int phraseId)
	{
		Cursor cursor = null;
		try
		{
			final DBManager db = ApplicationContext.getContext().getDBManager();
			final String whereClause = "PhraseID = ?";
			final String[] whereValues =
			{
				String.valueOf(phraseId)
			};

			// Only the first matching row is used.
			cursor = db.getItems(TABLE, COLUMNS, whereClause, whereValues, null, null, null, null);
			if (!cursor.moveToFirst())
			{
				return null;
			}
			return getBean(PhraseBookUsageTableBean.class, cursor);

		}
		finally
		{
			// Closes the cursor on every path, including the early null return.
			if (cursor != null)
			{
				cursor.close();
			}
		}

	}

	public static String getLocalPhraseUsageAsJson()
	{
		JSONArray jsonUsage = new JSONArray();
		// Serialises only local usage rows, those with negative phrase ids.
		List<PhraseBookUsageTableBean> local = getBeans(PhraseBookUsageTableBean.class, PhraseBookUsageTableBean.COLUMNS,
				PhraseBookUsageTableBean.LOCAL_WHERE, null, null, null, null, null);
		for (PhraseBookUsageTableBean bean : local)
		{
			jsonUsage.put(bean.toJSON());
		}
		return jsonUsage.toString();
	}

	/**
	 * Re-inserts usage rows held as JSON by Preferences.getLocalPhraseUsage. Malformed JSON throws
	 * MiderelRuntimeException.
	 */
	public static void recoverLocalPhraseUsage(DBManager db)
	{
		Class<PhraseBookUsageTableBean> c = PhraseBookUsageTableBean.class;

		final String localPhraseUsage = Preferences.getLocalPhraseUsage();

		try
		{
			JSONArray jsonPhraseUsage = new JSONArray(localPhraseUsage);
			List<PhraseBookUsageTableBean> beans = getBeans(c, jsonPhraseUsage);

			for (PhraseBookUsageTableBean bean : beans)
			{
				// Each recovered count is inserted as a new row.
				db.insertItem(TABLE, bean.getContentValues());
			}
		}
		catch (JSONException e)
		{
			throw new MiderelRuntimeException("Invalid JSON value for localPhrases", e);
		}
	}

	public static void removeOrphans(DBManager db)
	{
		// The left join keeps usage rows with no matching phrase, where P.PhraseId is null, and
		// those ids are deleted. The pieces are joined with no separator, so the spaces inside
		// them keep the SQL valid.
		String[] sqlTxt =
		{
				"DELETE FROM PhraseBookUsage WHERE PhraseId IN ",
				"(SELECT U.PhraseId FROM PhraseBookUsage U LEFT JOIN PhraseBook P ",
				" ON U.PhraseID = P.PhraseId WHERE P.PhraseId is null)"
		};
		final String sql = StringUtils.join(sqlTxt);
		db.execSQL(sql);
	}

	public void update()
	{
		final DBManager db = ApplicationContext.getContext().getDBManager();
		// Overwrites the row for phraseID with the current count.
		db.updateItem(TABLE, "PhraseID", this.phraseID.intValue(), getContentValues());
		return;

	}

	public void delete()
	{
		final DBManager db = ApplicationContext.getContext().getDBManager();
		db.deleteItem(TABLE, "PhraseID", this.phraseID.intValue());
		return;

	}

	public void updateUsage() throws MiderelDatabaseException
	{
		// Counts this use before writing. Example: from 0 the count becomes 1 and a new row is
		// inserted; from 1 it becomes 2 and the existing row is updated.
		this.phraseUse++;
		if (this.phraseUse == 1)
		{
			insert();
		}
		else
		{
			final DBManager db = ApplicationContext.getContext().getDBManager();
			db.updateItem(TABLE, "PhraseID", this.phraseID.intValue(), getContentValues());
		}

	}

	/**
	 * @return the phraseID
	 */
	public int getPhraseID()
	{
		return this.phraseID;
	}

	/**
	 * @param phraseID
	 *            the phraseID to set
	 */
	public void setPhraseID(int phraseID)
	{
		this.phraseID = phraseID;
	}

	/**
	 * @return the phraseUse
	 */
	public int getPhraseUse()
	{
		return this.phraseUse;
	}

	/**
	 * @param phraseUse
	 *            the phraseUse to set
	 */
	public void setPhraseUse(int phraseUse)
	{
		this.phraseUse = phraseUse;
	}

}
