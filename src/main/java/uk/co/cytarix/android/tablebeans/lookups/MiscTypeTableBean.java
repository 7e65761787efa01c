/*
 * Maps one misc-type row (id, description, cost, price, tax code id and engineer-add flag) to and
 * from ContentValues, and runs static queries on that table through the application's DBManager.
 * getInstance and getFirstRow build a bean from the first cursor row via getMiscTypeBean and close
 * the cursor in a finally block, while engineerAddCount only counts rows. Cost and price start at
 * zero, and setFrom keeps them at zero when the column reads as null, though their setters accept
 * null.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class MiscTypeTableBean extends SimpleLookupTableBean<MiscTypeTableBean> {
	/**
	 * Must match the name of the static getMiscTypeBean method below, so renaming that method
	 * means changing this string as well.
	 */
	public static final String GET_BEAN = "getMiscTypeBean";
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.MISC_TYPES.getTableName();
	/**
	 * getInstance asks for these columns, and setContentValues and setFrom use the same six names.
	 */
	public static final String[] COLUMNS = new String[] { "MiscTypeID", "Description", "Cost", "Price", "ProductTaxCodeID", "EngineerAdd" };
	private String description;
	private BigDecimal cost = BigDecimal.ZERO;
	private BigDecimal price = BigDecimal.ZERO;
	private Integer miscTypeID;
	private Integer productTaxCodeID;
	/**
	 * There is no setter for this flag, so after construction it only changes through setFrom.
	 */
	private boolean engineerAdd = false;

	@Override
	public void setContentValues(ContentValues values) {
		super.putValue("MiscTypeID", miscTypeID, values);
		super.putValue("Description", description, values);
		super.putValue("Cost", cost, values);
		super.putValue("Price", price, values);
		super.putValue("ProductTaxCodeID", productTaxCodeID, values);
		super.putValue("EngineerAdd", engineerAdd, values);

	}

	@Override
	public void setFrom(ContentValues values) {
		this.miscTypeID = getInteger("MiscTypeID", values, true);
		this.description = getString("Description", values, true);
		// A null from getBigDecimal becomes zero here, so cost never turns null through setFrom;
		// Price on the next line is handled the same way.
		this.cost = ObjectUtils.defaultIfNull(getBigDecimal("Cost", values, true), BigDecimal.ZERO);
		this.price = ObjectUtils.defaultIfNull(getBigDecimal("Price", values, true), BigDecimal.ZERO);
        this.productTaxCodeID = getInteger("ProductTaxCodeID", values, true);
		this.engineerAdd = getBoolean("EngineerAdd", values);
	}

	@Override
	public String getName() {
		return this.description;
	}

	@Override
	public Integer getId() {
		return this.miscTypeID;
	}

	// Looked up by name (see GET_BEAN)
	public static MiscTypeTableBean getMiscTypeBean(Class<MiscTypeTableBean> beanClass, Cursor cursor) {
		// The generic TableBean.getBean builds the bean from the cursor's current row, so the
		// caller must have moved the cursor onto a row first.
		MiscTypeTableBean bean = TableBean.getBean(beanClass, cursor);
		return bean;
	}

	public static long engineerAddCount() {
		DBManager db = ApplicationContext.getContext().getDBManager();
		// The where clause comes from a string resource and takes no bound arguments, so the count
		// is fixed by that resource text.
		long isEngineerAddCount = db.getRowCount(MiscTypeTableBean.TABLE, ApplicationContext.getContext().getString(R.string.whereEngineerAddTrue), null);
		return isEngineerAddCount;
	}

	public static MiscTypeTableBean getFirstRow() {
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// The SQL text is held in a string resource. The return expression builds the bean
			// before the finally block closes the cursor, so the bean outlives the cursor. If the
			// query yields no rows, the method returns null.
			cursor = db.execSQLForResult(ApplicationContext.getContext().getString(R.string.selectTop1FromMiscTypes), null);
			if (cursor.moveToFirst())
				return getMiscTypeBean(MiscTypeTableBean.class, cursor);
			else
				return null;
		} finally {
			LangUtils.closeQuietly(cursor);
		}
	}

    public static MiscTypeTableBean getInstance(int miscTypeId) {
        Cursor cursor = null;
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            // The id is converted to a one-element string array and bound to the where clause from
            // resources. If no row matches, the method returns null.
            cursor = db.getItems(TABLE, COLUMNS, ApplicationContext.getContext().getString(R.string.whereMiscTypeId), LangUtils.getAsStringArray(miscTypeId), null, null, null, "1");
            if (cursor.moveToFirst())
                return getMiscTypeBean(MiscTypeTableBean.class, cursor);
            else
                return null;
        } finally {
            LangUtils.closeQuietly(cursor);
        }
    }

	public Integer getMiscTypeID() {
		return miscTypeID;
	}

	public void setMiscTypeID(Integer miscTypeID) {
		this.miscTypeID = miscTypeID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getCost() {
		return cost;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public Integer getProductTaxCodeID() {
		return productTaxCodeID;
	}

	public void setProductTaxCodeID(Integer productTaxCodeID) {
		this.productTaxCodeID = productTaxCodeID;
	}

	public boolean isEngineerAdd() {
		return engineerAdd;
	}

}
