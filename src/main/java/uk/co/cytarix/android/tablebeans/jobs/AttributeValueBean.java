/*
 * Holds one attribute's value as either a number or text and copies it to and from ContentValues.
 * The number is stored as a plain decimal string. For display, it looks up the attribute by its
 * ID, then renders the value according to that attribute's type.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.tablebeans.lookups.AttributeTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.data.AbstractBean;

/**
 * A value held for an attribute, with its display form.
 *
 */
public class AttributeValueBean extends AbstractBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column names used by setContentValues and setFrom.
	 */
	public static final String[] COLUMNS = {"AttributeID","Value","Text"};
	
	private AttributeTableBean attribute;
	/**
	 * The foreign key value AttributeID to the Attributes lookup list.
	 */
	public Integer attributeID = null;

	/**
	 * The numeric value.
	 */
	public BigDecimal value = null;

	/**
	 * The text value.
	 */
	public String text = null;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("AttributeID",this.attributeID);
		if (value == null) {
			values.putNull("Value");
		} else {
			// toPlainString keeps the stored string free of exponent notation, so 1E+3 is written
			// as "1000".
			values.put("Value", value.toPlainString());
		}
		values.put("Text",this.text);
	}

	@Override
	public void setFrom(ContentValues values) {
		this.attributeID = values.getAsInteger("AttributeID");
		final String sValue = values.getAsString("Value");
		// A null or blank string reads back as null; any other text is parsed by the BigDecimal
		// constructor, which throws NumberFormatException if the text is not a number.
		this.value = StringUtils.isBlank(sValue) ? null : new BigDecimal(sValue);
		text = values.getAsString("Text");
	}

	public Integer getAttributeID() {
		return attributeID;
	}

	public void setAttributeID(final Integer attribute) {
		this.attributeID = attribute;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}
	
	private void setAttribute() {
		this.attribute = AttributeTableBean.getInstance(this.attributeID);
	}

	/**
	 * Looks the attribute up by attributeID on the first call and keeps it for later calls.
	 */
	public AttributeTableBean getAttributeBean() {
		if(attribute==null){
			setAttribute();
		}
		return this.attribute;
	}

	public CharSequence getDisplayValue() {
		CharSequence displayValue = "";
		// displayValue starts as an empty string, so a null value, or a type that matches no case,
		// displays as empty.
		switch (this.getAttributeBean().getAttributeType()) {
		case DATE:
			if (this.value != null) {
				// DATE values are day counts; DateUtility turns them into a date, which is
				// formatted with FULL_DAY_DISPLAY_FORMAT.
				displayValue = DateUtility.getDateFromDays(this.value).toString(DateUtility.FULL_DAY_DISPLAY_FORMAT);
			}
			break;
		case YESNO:
			if (this.value != null) {
				// Only -1 shows as "Yes"; any other number, such as 0 or 1, shows as "No".
				displayValue = value.intValue() == -1 ? "Yes" : "No";
			}
			break;
		case NUMERIC:
			if (this.value != null) {
				displayValue = value.toPlainString();
			}
			break;
		case LIST:
		// LIST, TEXT and MEMO show the text field and ignore the numeric value, with a null text
		// shown as an empty string.
		case TEXT:
		case MEMO:
			//text value
			displayValue = StringUtils.defaultString(text);
			break;
		}
		return displayValue;		
	}	
}
