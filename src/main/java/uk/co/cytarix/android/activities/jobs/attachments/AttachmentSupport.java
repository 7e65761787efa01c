/*
 * Drives attachment capture for an Activity: a single-choice dialog lets the user pick a category,
 * which then launches the camera, a multi-photo picker, the video gallery or a generic file
 * chooser, each under a request code the host Activity must route back here. The Activity passes
 * the returned Intent to processImageResult for CAPTURE_IMAGE or processAttachmentResult for
 * ADD_ATTACHMENT. Those methods copy content into the public Pictures directory under a random
 * name and recompress images according to the compression preference. Camera capture keeps state
 * across the round trip: getCameraImage records the target path and URI, and processImageResult
 * reads and clears them.
 */
package uk.co.cytarix.android.activities.jobs.attachments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.attachments.MultiPhotoSelectActivity;
import uk.co.cytarix.android.enums.FileType;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.file.ImageUtils;
import uk.co.cytarix.android.utils.file.MiderelFileUtils;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class AttachmentSupport implements IntentConstants
{
	/**
	 * Request codes handed to startActivityForResult; the host Activity compares against them in
	 * its result callback to pick which process method to call.
	 */
	public final static int CAPTURE_IMAGE = 3;
	public final static int ADD_ATTACHMENT = 5;
	public final static int FILE_VIEW = 7;
	public final static int EDIT = 9;
	private final static String TAG = AttachmentSupport.class.getSimpleName();
	private Activity ctx;
	private FileCategoryAdapter categoryAdapter;
	/**
	 * Set by getCameraImage and cleared by processImageResult; null tells processImageResult that
	 * no capture is pending.
	 */
	private Uri cameraImageUri;
	/**
	 * Filesystem path of the same file that cameraImageUri points at, used for compression and the
	 * media scan.
	 */
	private String actualImagePath;
	/**
	 * Fallback bounds for compressImage, used only when the image's own dimensions can't be read.
	 */
	private float defaultMaxWidth = 768;
	private float defaultMaxHeight = 1024;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

	public AttachmentSupport(Activity ctx)
	{
		this.ctx = ctx;
		setup();
	}

	private void setup()
	{
		// Built once per instance; each item pairs a label (left) with an icon drawable resource
		// id (right).
		categoryAdapter = new FileCategoryAdapter(ctx, FileType.getCategories());
		Log.d(TAG, "Attachment Support creation completed");
	}

	public Dialog getFileTypeDialog()
	{
	    // Passing -1 to setSingleChoiceItems means no row starts checked. Every branch dismisses
	    // the dialog before launching the next activity.
	    return MiderelAlertDialogBuilder.getBuilder(ctx)
				.setTitle(ctx.getString(R.string.chooseType))
				.setSingleChoiceItems(categoryAdapter, -1, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The pair's left value is matched against the FileType constants with
						// endsWith; a key that matches none of photo, image or video falls through
						// to the generic file chooser.
						Pair<String, Integer> item = categoryAdapter.getItem(which);
						String key = item.getKey();
						if (FileType.PHOTO.endsWith(key))
						{
							getCameraImage();
							dialog.dismiss();
							return;
						}
						Intent intent;
                        if (FileType.IMAGE.endsWith(key))	// Image from gallery
                        {
                        	dialog.dismiss();
                            intent = new Intent(ctx, MultiPhotoSelectActivity.class);
                            ctx.startActivityForResult(intent, AttachmentSupport.ADD_ATTACHMENT);
                        }
						else if (FileType.VIDEO.endsWith(key))	// Video from gallery
						{
							dialog.dismiss();
							intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                             ctx.startActivityForResult(intent, AttachmentSupport.ADD_ATTACHMENT);
						}
						else
						{
							dialog.dismiss();
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("*/*");
							ctx.startActivityForResult(Intent.createChooser(intent, "Choose File"), AttachmentSupport.ADD_ATTACHMENT);
						}
					}
				})
				.create();
	}

	public Dialog getEditDialog()
	{
        // setCancelable(false) stops back presses and outside taps from closing it; OK has no
        // listener here, so any handling of the entered text is left to the caller.
        return MiderelAlertDialogBuilder.getBuilder(ctx)
				.setCancelable(false)
				.setTitle(R.string.edit)
				.setPositiveButton(R.string.OK, null)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				})// Set the view
				.setView(LayoutInflater.from(ctx).inflate(R.layout.simpleedittext, null))
				.create();
	}

	/**
	 * Handles three result shapes, in this order: a selectedImages path array, a content URI
	 * streamed into a new file, or any other URI resolved to a path. An unknown or unreadable type
	 * shows a message and returns an empty list. A failed image copy keeps the source file in the
	 * list. A failed compression escapes as an unchecked MiderelRuntimeException.
	 */
	public List<File> processAttachmentResult(Intent data)
	{
        ArrayList<File> result = new ArrayList<File>();
        InputStream in = null;

        // Multi-photo picker result: each path is copied to a fresh image file and compressed. If
        // the copy throws IOException, the original path is added to the list instead of the copy.
        if(data.getStringArrayExtra("selectedImages") != null)
        {
            // Copy and compress the selected images
            for (String s : Arrays.asList(data.getStringArrayExtra("selectedImages")))
            {
                File f = new File(s);

                String extension = MimeTypeMap.getFileExtensionFromUrl(f.getPath());

                try
                {
                    final File newFile = generateImageFile(extension);
                    FileUtils.copyFile(f, newFile);
                    compressFile(newFile);
                    f = newFile;


                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                result.add(f);


            }

            return result;

        }
		// Reached only when there is no selectedImages array; with no data URI either, the user
		// sees "type unknown" and gets an empty list.
		final Uri uri = data.getData();
		if (null == uri)
		{
			Dialogs.newMessageWithOK(ctx, ctx.getString(R.string.attachment_file_type_unknown), ctx.getString(R.string.attachments), false).show();
			return result;
		}


		// Content URIs are handled by MIME type: the provider's type is mapped to an extension
		// (for example image/jpeg gives jpg) and the stream is copied into a new file with that
		// extension.
		if(uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
        {
            try
            {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String inType = ctx.getContentResolver().getType(uri);
                if(inType == null)
                {
					Dialogs.newMessageWithOK(ctx, ctx.getString(R.string.attachment_file_type_unknown), ctx.getString(R.string.attachments), false).show();
                    return result;
                }

                final String type = ctx.getContentResolver().getType(uri);

                String outType = myMime.getExtensionFromMimeType(ctx.getContentResolver().getType(uri));

                // getExtensionFromMimeType returns null for an unmapped type; isEmpty treats null
                // and "" alike, so both end here.
                if(TextUtils.isEmpty(outType))
                {
					Dialogs.newMessageWithOK(ctx, ctx.getString(R.string.attachment_file_type_unknown), ctx.getString(R.string.attachments), false).show();
                    return result;
                }



                // Only types FileType accepts are copied; any other type shows "type not expected"
                // and leaves the result empty.
                if (FileType.isFileAnValidMimeType(type))
                {
                    final File file = generateFile(outType);

                    in = ctx.getContentResolver().openInputStream(uri);

                    // openInputStream can return null when the provider has no data; the finally
                    // block below still runs and skips the close.
                    if(in == null)
                    {
						Dialogs.newMessageWithOK(ctx, ctx.getString(R.string.attachment_could_not_open_file), ctx.getString(R.string.attachments), false).show();
                        return result;
                    }


                    // The output file is closed by try-with-resources, and the input stream by the
                    // finally block. The stream is copied in 4 KB chunks, then processAttachment
                    // runs on the copy. For an image extension this makes a second, compressed
                    // copy, and that second file is the one returned.
                    try (OutputStream out = new FileOutputStream(file))
                    {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, len);
                        }
                        out.flush();

                        result = processAttachment(file.getPath());
                    }



                } else
                {
					Dialogs.newMessageWithOK(ctx, ctx.getString(R.string.attachment_type_not_expected), ctx.getString(R.string.attachments), false).show();
                }


            } catch (IOException e)
            {
                // IO failures are only logged; result keeps whatever it held, normally the empty
                // list.
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (in != null)
                        in.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else	// Not a content URI so treat it as a file
		{
            String s = MiderelFileUtils.getPathOfUriFromContentResolver(ctx, uri);
			if (s ==null)
				s = uri.getPath();
            result = processAttachment(s);
		}


        return result;
	}

    /**
     * A null path gives an empty list. An image extension is copied to a new file and compressed,
     * falling back to the source file if the copy fails; any other file is returned in place,
     * without copying.
     */
    private ArrayList<File> processAttachment(String filepath)
    {
        ArrayList<File> result = new ArrayList<File>();

        if(filepath == null)
            return result;

		// See if it's an image - if so we are going to compress it
		if(FileType.isFileAnImageExtension(filepath))
		{
			File f = new File(filepath);

			final String extension = MimeTypeMap.getFileExtensionFromUrl(filepath);

			try
			{
				final File newFile = generateImageFile(extension);
				FileUtils.copyFile(f, newFile);
				compressFile(newFile);
				f = newFile;


			} catch (IOException e)
			{
				e.printStackTrace();
			}

			result.add(f);
		}
		else
			result.add(new File(filepath));


        return result;
    }

	/**
	 * Process the callback from request for camera image
	 * @param data the intent
	 */
	public List<File> processImageResult(Intent data)
	{
		ArrayList<File> result = new ArrayList<File>();
		// The Intent is not read, because EXTRA_OUTPUT told the camera to write into
		// actualImagePath. Returns null, not an empty list, when no capture is pending, for
		// example on a second call after the state was cleared.
		if (cameraImageUri == null)
		{
			Log.w(TAG, "No Camera Image URI!!");
			return null;
		}
		File f = new File(actualImagePath);
		compressFile(f);
		result.add(f);

		// Broadcasts a media scan so the picture shows in the gallery. Clearing both fields
		// afterwards means a repeated call returns null.
		galleryAddPic(actualImagePath);	// Get the image added to Gallery
		cameraImageUri = null;
		actualImagePath = null;
		return result;
	}

	/**
	 * The preference is rounded first, so 99.6 counts as 100 and skips compression. Otherwise the
	 * image's own pixel size becomes the bounds, and the rounded preference becomes the quality
	 * passed to ImageUtils.compressImage. Any exception, checked or not, is rethrown wrapped in
	 * MiderelRuntimeException.
	 */
	private void compressFile(File f)
	{
		// A compression preference of 100 means no compression
		if (Math.round(Preferences.getImageCompressionPref()) == 100)
        	return;


		try
		{
            float maxWidth = defaultMaxWidth;
            float maxHeight = defaultMaxHeight;
            // The measured size replaces the 768x1024 defaults; for a 3000x4000 photo the bounds
            // become 3000 wide and 4000 high. A failed decode reports -1, so the >= 0 checks keep
            // the defaults.
            ActualFileSize actualFileSize = getImageSize(f);
            if(actualFileSize != null) {

                if(actualFileSize.getMaxHeight() >= 0) {
                    maxHeight = actualFileSize.getMaxHeight();
                }

                if(actualFileSize.getMaxWidth() >= 0) {
                    maxWidth = actualFileSize.getMaxWidth();
                }


            }

            ImageUtils.compressImage(f, maxWidth, maxHeight, compressFormat, Math.round(Preferences.getImageCompressionPref()));
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new MiderelRuntimeException(e);
		}
	}

	/**
	 * @return the file directory
	 */
	private static File getFilesDirectory()
	{
		// Creates the file directory to hold the files
		File c = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
		// mkdirs returns false when the directory already exists, so isDirectory separates that
		// case from a real failure. A failure is only logged, and the File is returned either way.
		if (!c.mkdirs())
		{
			if (!c.isDirectory())
				Log.e("mkdir", "Directory not created");
		}
		return c;
	}

	/**
	 * @return the {@link File}
	 */

	private static File generateImageFile(String extension)
	{
		// Passes true, so a null extension becomes "jpg" rather than a null File.
		return generateFilePath(extension, true);
	}
	private static File generateFile(String extension)
	{
		// Passes null, so a null extension yields a null File instead of a default extension.
		return generateFilePath(extension, null);
	}

	/**
	 * A null extension gives "jpg" for images and null when isImage is null. The name is "Miderel"
	 * plus a random 0..999999 plus the extension, for example Miderel42731.jpg.
	 */
	private static File generateFilePath(String fileExtension, Boolean isImage)
	{
		if(fileExtension == null)
		{
			if(isImage == null)
				return null;
			else
				fileExtension = isImage.booleanValue() ? "jpg" : "txt";
		}




		String fileName = StringUtils.join(new String[]{"Miderel", String.valueOf(new Random().nextInt(1000000)), "." + fileExtension});

		// Every generated file lands in the public Pictures directory, non-image files included.
		File storedImage = new File(getFilesDirectory(), fileName);

		return storedImage;
	}

	/**
	 * Gets the image from the camera {@link MediaStore#ACTION_IMAGE_CAPTURE}
	 */
	private void getCameraImage()
	{
		// Path and URI are stored before launching because processImageResult reads them when the
		// result comes back. getUriForFile needs a FileProvider declared with the package name as
		// its authority.
		final File storedImage = generateImageFile("jpg");
		actualImagePath = storedImage.getPath();
		cameraImageUri = FileProvider.getUriForFile(ctx, ApplicationContext.getContext().getPackageName(), storedImage);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		ctx.startActivityForResult(intent, CAPTURE_IMAGE);
	}

	private void galleryAddPic(String photoPath)
	{
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Must grant permission to file for access by gallery
		mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File f = new File(photoPath);
		Uri contentUri = FileProvider.getUriForFile(ctx, ApplicationContext.getContext().getPackageName(), f);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Renders each label/icon pair as a single-choice row, with the icon drawn to the left of the
	 * text.
	 */
	private static class FileCategoryAdapter extends ArrayAdapter<Pair<String, Integer>>
	{
		private static final int layoutId = android.R.layout.simple_list_item_single_choice;

		/**
		 * @param context
		 * @param textViewResourceId
		 * @param objects
		 */

		public FileCategoryAdapter(Context context, int textViewResourceId, List<Pair<String, Integer>> objects)
		{
			super(context, textViewResourceId, objects);
		}

		public FileCategoryAdapter(Context context, List<Pair<String, Integer>> objects)
		{
			this(context, layoutId, objects);
		}

		/*
		 * (non-Javadoc) @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so a ViewHolder is attached only when a row is first inflated and
			// reused afterwards.
			View row = convertView;
			if (row == null)
			{
				row = LayoutInflater.from(getContext()).inflate(layoutId, null);
				row.setTag(new ViewHolder(row));
			}
			ViewHolder vh = (ViewHolder) row.getTag();

			Pair<String, Integer> item = getItem(position);
			vh.text.setText(item.getLeft());
			// The right value is a drawable resource id for the left slot; 0 for the other slots
			// means no drawable there.
			vh.text.setCompoundDrawablesWithIntrinsicBounds(item.getRight(), 0, 0, 0);
			final float scale = getContext().getResources().getDisplayMetrics().density;
			// Converts 5dp to pixels rounded to nearest; at density 2.0, 5*2+0.5 = 10.5 truncates
			// to 10.
			int dp5 = (int) (5 * scale + 0.5f);
			vh.text.setCompoundDrawablePadding(dp5);

			return row;
		}
	}

	/**
	 * Caches the row's CheckedTextView (android.R.id.text1 in the single-choice layout) and sets
	 * its text colour.
	 */
	private static class ViewHolder
	{
		private static int BLACK = 0;

		CheckedTextView		text;

		public ViewHolder(View row)
		{
			// The colour is looked up once and shared through the static field; 0 stands for "not
			// loaded yet".
			if (BLACK == 0)
				BLACK = row.getContext().getResources().getColor(R.color.black);

			this.text = (CheckedTextView) row.findViewById(android.R.id.text1);
			text.setTextColor(BLACK);
		}
	}

    /**
     * This method gets an image size without loading it into memory
     * @param file the file object for which we need the dimensions
     * @return the image size object that stores both the height & width of the image, or null on failure
     */
    private ActualFileSize getImageSize(File file) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
        /*
         * If set to true, the decoder will return null (no bitmap), but the out... fields will still be set,
         * allowing the caller to query the bitmap without having to allocate the memory for its pixels.
         */
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the header is read. On failure BitmapFactory
            // leaves outHeight and outWidth at -1 rather than throwing.
            BitmapFactory.decodeFile(file.getPath(), options); // We are just get the dimensions & not loading into memory


            int photoHeight = options.outHeight;
            int photoWidth = options.outWidth;

            // Height is passed first, matching the ActualFileSize constructor's order.
            return new ActualFileSize(photoHeight, photoWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

	public Uri getCameraImageUri()
	{
		return cameraImageUri;
	}

	/**
	 * Lets a caller set or restore the pending capture URI; processImageResult checks only this
	 * field for null.
	 */
	public void setCameraImageUri(Uri cameraImageUri)
	{
		this.cameraImageUri = cameraImageUri;
	}

    /**
     * Holder for a measured height and width in pixels; both are -1 when the decode failed.
     */
    public static class ActualFileSize
    {
        private float maxHeight;
        private float maxWidth;

        public ActualFileSize(float maxHeight, float maxWidth) {
            this.maxHeight = maxHeight;
            this.maxWidth = maxWidth;
        }

        public float getMaxHeight() {
            return maxHeight;
        }

        public void setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
        }

        public float getMaxWidth() {
            return maxWidth;
        }

        public void setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
        }
    }
}
