package uk.co.cytarix.android.documents;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.attachments.ReferenceManual;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.enums.FileType;

/**
 * List entry for one stored document; the display name is the stored name with its document base
 * folder removed.
 */
public class DocumentListItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = DocumentListItem.class.getSimpleName();
	/** The document file name. */
	public String itemName = null;
	/** The document type. */
	private FileVault itemType;
	/** Whether the item has no document base. */
	private boolean rootItem = false;
	/** The base name of the document. */
	private String documentBase = null;

	/**
	 * Instantiates a new document list item.
	 * @param itemName the name of the item to store.
	 * @param itemType the type of the item to store.
	 */
	public DocumentListItem(String itemName, FileVault itemType)
	{
		// Normalizing collapses "." and ".." segments and turns separators into the platform form,
		// so the later prefix match against documentBase lines up.
		this.itemName = FilenameUtils.normalize(itemName);
		this.itemType = itemType;
	}

	/**
	 * Instantiates a new document list item.
	 * @param itemName     the name of the item to store.
	 * @param itemType     the type of the item to store.
	 * @param documentBase the base name of the document.
	 */
	public DocumentListItem(String itemName, FileVault itemType, String documentBase)
	{
		this.itemName = FilenameUtils.normalize(itemName);
		this.itemType = itemType;
		// A blank base marks a root item that has no base folder.
		this.rootItem = StringUtils.isBlank(documentBase);
		// The trailing separator is stored so that removing the prefix also strips the slash. For
		// example, base "12" and name "12/a.pdf" display as "a.pdf".
		this.documentBase = documentBase + File.separator;
	}

	/**
	 * Is equip document.
	 * @return the boolean of whether the item is an equip document.
	 */
	public boolean isEquipDocument()
	{
		return getItemType().equals(FileVault.EQUIP_DOCUMENT);
	}

	/**
	 * Gets the item type.
	 * @return the item type.
	 */
	public FileVault getItemType()
	{
		return itemType;
	}

	/**
	 * Gets the display name of the file.
	 * @return the display name.
	 */
	public String getDisplayName()
	{
		// Make and model manuals always show the full name; every other type has the base prefix
		// stripped.
		return itemType.equals(FileVault.MAKE_MODEL_MANUAL) ? itemName : adjustName();
	}

	/**
	 * Adjust the document name.
	 * @return the document name.
	 */
	private String adjustName()
	{
		// If the name does not start with the base, it is returned unchanged.
		return StringUtils.removeStart(itemName, documentBase);
	}

	/**
	 * Create or get the list item view.
	 * @param context the CONTEXT.
	 * @param index   the index of the item in the list.
	 * @param toTrim  the row view to reuse, or null to inflate a new one.
	 * @return the list item view.
	 */
	public View getListItemView(Context context, int index, View toTrim, ReferenceManual referenceManual)
	{
		Log.d(TAG, "Getting list item view");
		// Returns the row it was given when one exists, otherwise a new row; populateHolder relies
		// on the row's tag holding the matching holder.
		View v = setRowTag(context, toTrim);
		populateHolder(v, index, referenceManual);
		return v;
	}

	/**
	 * Sets the row tag.
	 * @param context the CONTEXT.
	 * @param v       the view.
	 * @return the tagged view.
	 */
	protected View setRowTag(Context context, View v)
	{
		// Only a new row is inflated and tagged. A reused row keeps the holder from its first
		// inflation.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.manualslistrow, null);
			ManualViewHolder holder = new ManualViewHolder(v);
			v.setTag(holder);
		}
		return v;
	}

	/**
	 * Populate holder.
	 * @param v     the view.
	 * @param index the index of the item in the list.
	 */
	protected void populateHolder(View v, int index, ReferenceManual referenceManual)
	{
		Log.d(TAG, "Document List item - populate holder");
		// The cast needs a row built by the matching setRowTag, so subclasses must override both
		// methods together.
		final ManualViewHolder holder = (ManualViewHolder) v.getTag();
		holder.fileName.setText(getDisplayName());
		if (referenceManual.exists()) {
			holder.download.setVisibility(View.GONE);
			// The position is recorded before the task starts, so the task can tell if this row
			// was reused for another item in the meantime.
			holder.position = index;
			new ThumbnailTask(holder, index).execute(referenceManual);
		}
		else {
			// Files that are not present get a generic type icon and the download marker instead
			// of a thumbnail.
			holder.position = -1;
			FileType fileType = FileType.getFileType(referenceManual.getFilename());
			holder.thumbnail.setImageResource(fileType.getIcon());
			holder.download.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets a ready thumbnail in the holder.
	 * @param holder the holder.
	 * @param result the thumbnail bitmap.
	 */
	public void onThumbnailReady(ManualViewHolder holder, Bitmap result)
	{
		holder.thumbnail.setImageBitmap(result);
	}

	/**
	 * Task to retrieve a file thumbnail and set it in the item holder.
	 */
	static class ThumbnailTask extends AsyncTask<ReferenceManual, Void, Bitmap>
	{
		/** The holder. */
		private ManualViewHolder viewHolder;
		/** The position. */
		private int position;
		/** The filename. */
		private String filename;

		/**
		 * Instantiates a new thumbnail task.
		 * @param holder   the holder.
		 * @param position the position.
		 */
		ThumbnailTask(ManualViewHolder holder, int position)
		{
			this.position = position;
			viewHolder = holder;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The name is read here on the UI thread, because views must not be touched from
			// doInBackground.
			filename = viewHolder.fileName.getText().toString();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@SuppressWarnings("synthetic-access")
		protected Bitmap doInBackground(ReferenceManual... what)
		{
			// The type comes from the displayed name's extension. Non-image files skip decryption
			// and fall back to the type icon.
			if (!FileType.getFileType(filename).supportsBitmap()) {
				return null;
			}
			else {
				File encryptedFile = what[0].getFile();
				// A decrypted copy is made only to build the thumbnail and is deleted as soon as
				// the bitmap exists.
				File unencoded = FileVaultManager.getInstance().getDecryptedFileForThumbnail(encryptedFile);
				Bitmap b = FileType.getThumbnail(unencoded, 150, 150);
				Log.d(TAG, "Thumbnail retrieved copy at " + unencoded.getAbsolutePath());
				unencoded.delete();
				return b;
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			// A row recycled for another position while this task ran is left alone.
			if (viewHolder.position == position) {
				if (result != null) {
					viewHolder.thumbnail.setImageBitmap(result);
					Log.d(TAG, "Setting thumbnail in holder");
				}
				else {
					viewHolder.thumbnail.setImageResource(FileType.getFileType(filename).getIcon());
				}
			}
		}
	}

	/**
	 * View holder for the document name.
	 */
	static class ManualViewHolder
	{
		/** The position. */
		int position;
		/** The file name. */
		TextView fileName;
		/** The thumbnail. */
		ImageView thumbnail;
		/** The download icon. */
		ImageView download;

		/**
		 * Instantiates a new manual view holder.
		 * @param row the row.
		 */
		public ManualViewHolder(View row)
		{
			fileName = (TextView) row.findViewById(android.R.id.text1);
			thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
			download = (ImageView) row.findViewById(R.id.downloaded);
		}
	}
}
