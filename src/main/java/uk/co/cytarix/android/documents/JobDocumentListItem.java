package uk.co.cytarix.android.documents;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.attachments.ReferenceManual;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.enums.FileType;

/**
 * Job attachment entry that adds a description and item id, shown in a two-line row layout.
 */
public class JobDocumentListItem extends DocumentListItem
{
	private static final long serialVersionUID = -2170023711915420873L;
	private final static String TAG = JobDocumentListItem.class.getSimpleName();
	/** The item description. */
	String description;
	/** The item id. */
	int itemId;

	/**
	 * Instantiates a new job document list item.
	 * @param documentName the document name.
	 * @param description  the description of the item.
	 * @param documentBase the base location where the documents are stored.
	 * @param itemId       the item id.
	 */
	public JobDocumentListItem(String documentName, String description, String documentBase, int itemId)
	{
		// Always a jobs document, with the name shown relative to documentBase.
		super(documentName, FileVault.JOBS_DOCUMENT, documentBase);
		this.description = description;
		this.itemId = itemId;

	}

	/**
	 * Gets the description.
	 * @return the description.
	 */
	public String getDescription()
	{
		// Null descriptions are shown as empty text.
		return StringUtils.defaultString(description);
	}

	/**
	 * Gets the item id.
	 * @return the item id.
	 */
	public int getItemId()
	{
		return itemId;
	}

	/*
	 * (non-Javadoc)
	 * @see uk.co.cytarix.android.documents.DocumentListItem#setRowTag(android.content.Context, android.view.View)
	 */
	protected View setRowTag(Context context, View v)
	{
		// Uses its own layout and holder, since populateHolder below casts the tag to
		// JobDocViewHolder.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.attachment_detail_row, null);
			JobDocViewHolder holder = new JobDocViewHolder(v);
			v.setTag(holder);
		}
		return v;
	}

	/*
	 * (non-Javadoc)
	 * @see uk.co.cytarix.android.documents.DocumentListItem#populateHolder(android.view.View, int, uk.co.cytarix.android.attachments.ReferenceManual)
	 */
	@Override
	protected void populateHolder(View v, int index, ReferenceManual referenceManual)
	{
		Log.d(TAG, "Job Document populate holder");
		final JobDocViewHolder holder = (JobDocViewHolder) v.getTag();
		holder.fileName.setText(getDisplayName());
		holder.description.setText(getDescription());
		// Set on both branches, so a row with a missing file still discards results from an older
		// thumbnail task.
		holder.position = index;
		if (referenceManual.exists()) {
			holder.download.setVisibility(View.GONE);
			holder.position = index;
			new ThumbnailTask(holder, index).execute(referenceManual);
		}
		else {
			// Missing files show the download marker and a type icon instead of starting a
			// thumbnail task.
			FileType fileType = FileType.getFileType(referenceManual.getFilename());
			holder.download.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageResource(fileType.getIcon());
		}
	}

	/**
	 * View holder for a job document list item.
	 */
	static class JobDocViewHolder extends ManualViewHolder
	{
		/** The description. */
		TextView description;

		/**
		 * Instantiates a new job document view holder.
		 * @param row the row.
		 */
		public JobDocViewHolder(View row)
		{
			super(row);
			// The description fills the layout's second text line.
			description = (TextView) row.findViewById(android.R.id.text2);
		}
	}
}
