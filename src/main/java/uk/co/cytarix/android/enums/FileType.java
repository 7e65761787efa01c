package uk.co.cytarix.android.enums;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

/**
 * Each type ties a lowercase extension to a list icon and a MIME type.
 */
public enum FileType
{
	/**
	 * UNKNOWN comes first and is the fallback from getFileType.
	 */
	UNKNOWN("", R.drawable.document, "application/octet-stream"),
	PNG("png", R.drawable.image, "image/png"),
	GIF("gif", R.drawable.image, "image/gif"),
	BMP("bmp", R.drawable.image, "image/x-ms-bmp"),
	JPG("jpg", R.drawable.image, "image/jpg"),
	JPEG("jpeg", R.drawable.image, "image/jpeg"),
	AVI("avi", R.drawable.film, "video/avi"),
	GP3("3gp", R.drawable.film, "video/3gp"),
	MP4("mp4", R.drawable.film, "video/mp4"),
	MOV("mov", R.drawable.film, "video/mov"),
	WMV("wmv", R.drawable.film, "video/wmv"),
	MPG("mpg", R.drawable.film, "video/mpg"),
	MPEG("mpeg", R.drawable.film, "video/mpeg"),
	DOC("doc", R.drawable.document, "application/msword"),
	XLS("xls", R.drawable.document, "application/vnd.ms-excel"),
	PDF("pdf", R.drawable.document, "application/pdf"),
	ODF("odf", R.drawable.document, "application/vnd.oasis.opendocument.formula"),
	TXT("txt", R.drawable.document, "text/plain"),
	RTF("rtf", R.drawable.document, "application/*"),
	CSV("csv", R.drawable.document, "text/comma-separated-values"),
	XLSX("xlsx", R.drawable.document, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
	DOCX("docx", R.drawable.document, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

	/** The Constant PHOTO. */
	public static final String PHOTO = ApplicationContext.getContext().getString(R.string.takePhoto);
	/** The Constant IMAGE. */
	public static final String IMAGE = ApplicationContext.getContext().getString(R.string.images);
	/** The Constant DOCUMENT. */
	public static final String DOCUMENT = ApplicationContext.getContext().getString(R.string.document);
	/** The Constant VIDEO. */
	public static final String VIDEO = ApplicationContext.getContext().getString(R.string.video);
	/** The Constant IMAGE_TYPES. */
	public static EnumSet<FileType> IMAGE_TYPES = EnumSet.range(PNG, JPEG);
	/** The Constant VIDEO_TYPES. */
	public static EnumSet<FileType> VIDEO_TYPES = EnumSet.range(AVI, MPEG);
	/** The Constant DOCUMENT_TYPES. */
	public static EnumSet<FileType> DOCUMENT_TYPES = EnumSet.range(DOC, DOCX);
	/** The Constant IMAGE_EXTENSIONS. */
	public static final String[] IMAGE_EXTENSIONS = { PNG.extension, GIF.extension, BMP.extension, JPG.extension, JPEG.extension };
	/** The Constant DOCUMENT_EXTENSIONS. */
	public static final String[] DOCUMENT_EXTENSIONS = { DOC.extension, XLS.extension, PDF.extension, ODF.extension, TXT.extension, RTF.extension, CSV.extension, XLSX.extension, DOCX.extension };

	/** The Constant VIDEO_EXTENSIONS. */
	public static final String[] VIDEO_EXTENSIONS = { AVI.extension, GP3.extension, MP4.extension, MOV.extension, WMV.extension, MPG.extension, MPEG.extension };
	/** The Constant ALL_SUPPORTED_MIME_TYPES. */
	public static final String[] ALL_SUPPORTED_MIME_TYPES = { PNG.mimeType, GIF.mimeType, BMP.mimeType, JPG.mimeType, JPEG.mimeType, DOC.mimeType, XLS.mimeType, PDF.mimeType, ODF.mimeType,
			TXT.mimeType, RTF.mimeType, CSV.mimeType, XLSX.mimeType, DOCX.mimeType, AVI.mimeType, GP3.mimeType, MP4.mimeType, MOV.mimeType, WMV.mimeType, MPG.mimeType, MPEG.mimeType };
	/** The Constant TYPE_CATEGORIES. */
	private static List<Pair<String, Integer>> TYPE_CATEGORIES;

	/** The extension. */
	private String extension;
	/** The icon reference. */
	private int iconRef;
	/** The mime type. */
	private String mimeType;

	/**
	 * Instantiates a new file type.
	 * @param ext     the extension.
	 * @param iconRef the icon reference.
	 * @param mime    the mime type.
	 */
	FileType(String ext, int iconRef, String mime)
	{
		this.extension = ext;
		this.iconRef = iconRef;
		this.mimeType = mime;
	}

	/**
	 * Gets the icon.
	 * @return the icon.
	 */
	public int getIcon()
	{
		return iconRef;
	}

	/**
	 * Gets the file type mime type.
	 * @return the mime type.
	 */
	public String getMimeType()
	{
		return mimeType;
	}

	/**
	 * Gets the suffix.
	 * @return the suffix.
	 */
	public String getSuffix()
	{
		return extension;
	}

	/**
	 * Gets the file type for the file name.
	 * @param fileName the filename.
	 * @return the file type.
	 */
	public static FileType getFileType(String fileName)
	{
		// Matching ignores case, so "A.JPG" gives JPG. The name must not be null.
		final String ext = FilenameUtils.getExtension(fileName).toLowerCase();
		for (FileType t : values()) {
			if (t.extension.equals(ext)) {
				return t;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Gets the list of file categories with their icons.
	 * @return the categories.
	 */
	public static List<Pair<String, Integer>> getCategories()
	{
		// Built on the first call; every caller then gets the same list instance.
		if (TYPE_CATEGORIES == null) {
			TYPE_CATEGORIES = new ArrayList<Pair<String, Integer>>();
			TYPE_CATEGORIES.add(Pair.of(PHOTO, R.drawable.camera));
			TYPE_CATEGORIES.add(Pair.of(IMAGE, R.drawable.image));
			TYPE_CATEGORIES.add(Pair.of(DOCUMENT, R.drawable.document));
			TYPE_CATEGORIES.add(Pair.of(VIDEO, R.drawable.film));
		}
		return TYPE_CATEGORIES;

	}

	/**
	 * Gets the extensions for the file category.
	 * @param fileType the file category.
	 * @return the extensions for the category.
	 */
	public static String[] getExtensions(String fileType)
	{
		// Categories are compared as localized labels. PHOTO and unknown labels return null.
		if (IMAGE.equals(fileType)) {
			return IMAGE_EXTENSIONS;
		}
		else if (DOCUMENT.equals(fileType)) {
			return DOCUMENT_EXTENSIONS;
		}
		else if (VIDEO.equals(fileType)) {
			return VIDEO_EXTENSIONS;
		}
		return null;
	}

	/**
	 * Does the file type support bitmap.
	 * @return true, if is a file type that supports bitmap.
	 */
	public boolean supportsBitmap()
	{
		// True only for image types; video types, which getThumbnail also handles, return false.
		return ArrayUtils.contains(IMAGE_EXTENSIONS, this.extension);
	}

	/**
	 * Gets the thumbnail for the file.
	 * @param image     the image.
	 * @param maxWidth  the max width.
	 * @param maxHeight the max height.
	 * @return the thumbnail.
	 */
	public static Bitmap getThumbnail(File image, int maxWidth, int maxHeight)
	{
		FileType f = getFileType(image.getName());
		if (ArrayUtils.contains(IMAGE_EXTENSIONS, f.extension)) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels, so the sample
			// size can be chosen before the full decode.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.getAbsolutePath(), o);
			o.inSampleSize = calculateInSampleSize(o, maxWidth, maxHeight);
			o.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), o);
			if (bitmap != null) {
				// The subsampled bitmap is cropped and scaled to exactly maxWidth by maxHeight.
				return ThumbnailUtils.extractThumbnail(bitmap, maxWidth, maxHeight);
			}
		}
		if (ArrayUtils.contains(VIDEO_EXTENSIONS, f.extension)) {
			// Videos use the platform mini thumbnail size and ignore maxWidth and maxHeight.
			return ThumbnailUtils.createVideoThumbnail(image.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
		}
		// An image that fails to decode also ends up here and returns null.
		return null;
	}

	/**
	 * Calculate in sample size.
	 * @param options   the options.
	 * @param maxWidth  the max width.
	 * @param maxHeight the max height.
	 * @return the sample size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// For example, 4000x3000 at a 150x150 limit gives 16: halves 2000x1500 pass at 1, 2, 4 and
		// 8, then 125x93 stops the loop. The decode is about 250x187.
		if (height > maxHeight || width > maxWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > maxHeight
					&& (halfWidth / inSampleSize) > maxWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Is the filename an image extension.
	 * @param fileName the file name.
	 * @return the boolean of whether the file is an image extension.
	 */
	public static boolean isFileAnImageExtension(String fileName)
	{

		// Check if have extension as suffix for wrong files
		for (String ext : DOCUMENT_EXTENSIONS) {
			// A substring test, so "docx" also matches "doc". Any name without a document or video
			// extension, including unknown ones, counts as an image.
			if (FilenameUtils.getExtension(fileName.toLowerCase()).contains(ext)) {
				return false;
			}
		}
		// Check if have extension as suffix for wrong files
		for (String ext : VIDEO_EXTENSIONS) {
			if (FilenameUtils.getExtension(fileName.toLowerCase()).contains(ext)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Is a valid mime type.
	 * @param fileMimeType the file mime type.
	 * @return the boolean of whether the type is a valid mime type.
	 */
	public static boolean isFileAnValidMimeType(String fileMimeType)
	{
		for (String validMimeType : FileType.ALL_SUPPORTED_MIME_TYPES) {
			// Substring match, so a partial type such as "image" is accepted. A null argument
			// throws NullPointerException.
			if (validMimeType.contains(fileMimeType)) {
				return true;
			}
		}
		return false;
	}
}
