/*
 * Carries one job document row as four nullable fields, copied to and from ContentValues under the
 * keys listed in COLUMNS.
 */
package uk.co.cytarix.android.documents;

import android.content.ContentValues;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

public class JobGetDocumentsResultBean extends NonPersistentBean
{
	private static final long serialVersionUID = 1L;
	public static final String[] COLUMNS = { "JobID", "ItemID", "Attachment", "Description" };

	/** The job id. */
	public Integer jobId;
	/** The item id. */
	public Integer itemId;
	/** The attachment. */
	public String attachment;
	/** The description. */
	public String description;

	@Override
	public void setFrom(ContentValues values)
	{
		// getAsInteger and getAsString give null for a missing key, so absent columns leave fields
		// null.
		jobId = values.getAsInteger("JobID");
		itemId = values.getAsInteger("ItemID");
		attachment = values.getAsString("Attachment");
		description = values.getAsString("Description");
	}

	@Override
	public void setContentValues(ContentValues v)
	{
		v.put("JobID", jobId);
		v.put("ItemID", itemId);
		v.put("Attachment", attachment);
		v.put("Description", description);
	}

	/**
	 * Gets the file name.
	 * @return the file name.
	 */
	public String getFileName()
	{
		// Drops any directory from the attachment and prefixes the item id, e.g. itemId 42 with
		// "docs/report.pdf" gives "42/report.pdf" where the separator is a slash.
		return itemId + File.separator + FilenameUtils.getName(attachment);
	}
}
