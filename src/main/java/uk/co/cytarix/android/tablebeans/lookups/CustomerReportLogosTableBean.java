/*
 * Loads customer report logo images stored as byte arrays and decodes them into Bitmaps.
 * getInstance reads one row by LogoID. isPresent and getLogoAsBitmap then tell callers whether
 * usable image data exists and give them the image.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class CustomerReportLogosTableBean extends LookupTableBean
{
	private static final long serialVersionUID = 1L;

	public static final Integer CUSTOMER_REPORT_LOGO = 1;
	
	public static final String TABLE = DBTable.CUSTOMER_REPORT_LOGOS.getTableName();
		
	public static final String[] COLUMNS = new String[] { 
		"LogoID",
		"Logo"
	};
	
	private Integer  logoId;
	
	/**
	 * The one-byte default counts as absent, because isPresent requires more than one byte.
	 */
	private byte[] logo = {0};
	
	@Override
	public void setContentValues(ContentValues values) 
	{
		values.put("LogoID", logoId);
		values.put("Logo", logo);
	}

	@Override
	public void setFrom(ContentValues cv) 
	{
		logoId = cv.getAsInteger("LogoID");
		logo = cv.getAsByteArray("Logo");
	}

	/**
	 * @return the logoId
	 */
	public Integer getLogoId() {
		return logoId;
	}
	
	public Bitmap getLogoAsBitmap() {
		// BitmapFactory returns null when the bytes cannot be decoded, so callers must handle null
		// even when logo is set.
		return logo == null ? null : BitmapFactory.decodeByteArray(logo, 0, logo.length);
	}
	
	public boolean isPresent() {
		return logo != null && logo.length > 1;
	}

	/**
	 * A null key returns null. A key with no matching row returns a new empty bean rather than
	 * null, and that bean's isPresent is false.
	 */
	public static CustomerReportLogosTableBean getInstance(Integer key)
	{
		if (key == null) return null;
		Cursor           cursor = null;
		CustomerReportLogosTableBean  result = new CustomerReportLogosTableBean();

		DBManager db = ApplicationContext.getContext().getDBManager();

		try {
			cursor = db.getItem(TABLE,"LogoID",COLUMNS,key.intValue());
	        if (cursor.moveToFirst()) {
	        	result = getBean(CustomerReportLogosTableBean.class,cursor);
	        }
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		
		return result;		
    }	
}
