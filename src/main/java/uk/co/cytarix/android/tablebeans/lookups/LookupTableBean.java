/*
 * Base class for lookup table beans, plus the loader that copies downloaded lookup rows into the
 * local database. write resolves the bean class for a table name through LookupTable, reads that
 * class's static TABLE and COLUMNS fields by reflection, rebuilds each row as a bean through
 * setFrom and getContentValues, and queues one insert per row in a composite transaction that runs
 * after every row is built. LookupTable pairs each constant with a bean class, and a static map
 * filled once when the enum loads turns incoming table names into constants. Access and
 * instantiation failures, unexpected value types and failed transactions are rethrown as
 * MiderelRuntimeException.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.util.Log;

import java.util.HashMap;

import org.apache.commons.lang3.reflect.FieldUtils;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.financial.LabourRateTableBean;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipCatTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipStatusJobTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipSubTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipUserRef1TableBean;
import uk.co.cytarix.android.tablebeans.equipment.MeterTypesTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDependencyTableBean;
import uk.co.cytarix.android.tablebeans.messages.MessageRecipientGroupBean;
import uk.co.cytarix.android.tablebeans.settings.PhraseBookTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockUnitsTableBean;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;

/**
 * Base for TableBeans holding look up data for the combos on inspection item, job etc.
 *
 */
public abstract class LookupTableBean<LU> extends TableBean<LookupTableBean> {
	private static final long serialVersionUID = 1L;
	private static final String TAG = LookupTableBean.class.getSimpleName();
	
	/**
	 * Used to load new lookup data..
	 * @param db
	 * @param tableName
	 * @param data
	 */
	public static void write(DBManager db, final String tableName, final DataTable data){
		
		// A null table is only logged, so missing lookup data does not stop the caller.
		if ( data == null ) {
			Log.i(TAG, "No data found for " + tableName);
		} else {
			int rowCount = data.getNumberOfRows();
			// getLookupTable returns null for a name that is not in the map, which makes this line
			// throw NullPointerException, so every table name passed in needs an entry in
			// LOOKUP_MAP.
			Class<? extends LookupTableBean> lookupTableBean = LookupTable
					.getLookupTable(tableName).getLookupClass();
			try {
				// Each bean class must declare its own static TABLE and COLUMNS, because
				// readDeclaredStaticField does not search superclasses;
				// MaintContractTypeJobTypeTableBean declares both for this reason.
				String table = (String) FieldUtils.readDeclaredStaticField(
						lookupTableBean, "TABLE");
				String[] cols = (String[]) FieldUtils
						.readDeclaredStaticField(lookupTableBean, "COLUMNS");
				CompositeDBTransaction transactionList = new CompositeDBTransaction();
				// Asks for all the row inserts to run inside a single database transaction.
				transactionList.setRequiresTransaction(true);
				for ( int ii = 0; ii < rowCount; ++ii ) {
					ContentValues values = new ContentValues();
					// Only the columns named in COLUMNS are copied; other columns in the data are
					// ignored, and null values are left out of values so setFrom sees them as
					// absent.
					for ( int jj = 0; jj < cols.length; jj++ ) {
						String col = cols[jj].toString();
						Object val = data.getItemObject(ii, col);
						if ( val != null ) {
							// Values may only be strings or byte arrays; any other type aborts the
							// load before executeTransaction runs, so nothing from this table is
							// written.
							if ( val instanceof String ) {
								values.put(col, (String) val);
							} else if ( val instanceof byte[] ) {
								values.put(col, (byte[]) val);
							} else {
								throw new MiderelRuntimeException(
										"Unexpected datatype while loading " + tableName);
							}
						}
					}
					// newInstance needs an accessible no-argument constructor, otherwise it fails
					// with one of the two exceptions caught below. The row goes through the bean's
					// setFrom and getContentValues rather than straight into the insert, so the
					// bean decides the stored form.
					LookupTableBean bean = lookupTableBean.newInstance();
					bean.setFrom(values);
					InsertTransaction instTran = new InsertTransaction(table,
							bean.getContentValues(), 3);
					transactionList.addElement(instTran);
				}
				//do the transaction
				boolean success = db.executeTransaction(transactionList);
				// On failure the transaction's own error result is used as the message when one
				// exists, with a generic message as the fallback.
				if ( success ) {
					Log.d(TAG,
							"inserted " + transactionList.getElements().size() + " rows into " + table);
				} else if ( transactionList.transactionErrorResultAvailable() ) {
					// error message which
					// may be useful in
					// diagnosing any problems.
					throw new MiderelRuntimeException(transactionList
							.getTransactionErrorResult().toString());
				} else {
					throw new MiderelRuntimeException("Unable to load data into " + table);
				}
			} catch ( IllegalAccessException e ) {
				throw new MiderelRuntimeException(
						"Unable to access table and column details for table " + tableName, e);
			} catch ( InstantiationException ie ) {
				throw new MiderelRuntimeException(
						"Unable to create bean for table " + tableName, ie);
			}

		}
	}
	
	/**
	 * Constant names need not match incoming table names, since LOOKUP_MAP holds that mapping;
	 * adding a lookup table needs both a constant here and a map entry below.
	 */
	public enum LookupTable{
		JOB_FAULTS(JobFaultsTableBean.class),
		JOB_CAUSES(JobCausesTableBean.class), 
		JOB_ACTIONS(JobActionsTableBean.class),
		PHRASE_BOOK(PhraseBookTableBean.class),
		INSPECT_CODE(InspectCodeTableBean.class),
		LABOUR_RATES(LabourRateTableBean.class),
		PUBLIC_HOLIDAYS(PublicHolidaysTableBean.class),
		ACTIVITY_TYPES(ActivityTypesTableBean.class),
		EQUIP_USER_REF1(EquipUserRef1TableBean.class),
		JOB_TYPES(JobTypeTableBean.class),
		JOB_TYPE_MISC_EXCL(JobTypeMiscExclTableBean.class),
		MISC_TYPES(MiscTypeTableBean.class),
		EQUIP_STATUS_JOB_TYPES(EquipStatusJobTypeTableBean.class),
		MAINT_CONTRACT_JOB_TYPES(MaintContractTypeJobTypeTableBean.class),
		ATTRIBUTES(AttributeTableBean.class),
		ATTRIBUTE_CAT(AttributeCatTableBean.class),
		ATTRIBUTE_LIST(AttributeListTableBean.class),
		METER_TYPES(MeterTypesTableBean.class),
		MESSAGE_RECIPIENT_GROUPS(MessageRecipientGroupBean.class),
		INSPECT_REASON_NOT_DONE(InspectReasonNotDoneTableBean.class),
		INSPECT_TEMPLATE(InspectTemplateTableBean.class),
		INSPECT_TEMPLATE_CAT(InspectTemplateCatTableBean.class),
		INSPECT_TEMPLATE_LINES(InspectTemplateLinesTableBean.class),
		INSPECT_DEPENDENCIES(InspectionDependencyTableBean.class),
		INSPECT_ATTRIBUTE(InspectAttributeTableBean.class),
		INSPECT_ATTRIBUTE_TYPE(InspectAttributeTypeTableBean.class),
		INSPECT_ATTRIBUTE_CAT(InspectAttributeCatTableBean.class),
		INSPECT_LIST_CODE(InspectListCodeTableBean.class),
		SVC_TYPE(SvcTypeTableBean.class),
		CUSTOMER_REPORT_LOGOS(CustomerReportLogosTableBean.class),
		EQUIP_CAT(EquipCatTableBean.class),
		EQUIP_TYPE(EquipTypeTableBean.class),
		EQUIP_SUB_TYPE(EquipSubTypeTableBean.class),
		STOCK_UNITS(StockUnitsTableBean.class),
		JOB_TYPE_PART_EXCL(JobTypePartExclTableBean.class);

		private Class<? extends LookupTableBean> beanClass;
		
		/**
		 * Filled by the static block below, which runs after all constants exist; keys are the
		 * table names passed to write and can differ from constant names, as
		 * "InspectReasonsNotDone" maps to INSPECT_REASON_NOT_DONE.
		 */
		private static HashMap<String, LookupTable> LOOKUP_MAP = new HashMap<String, LookupTable>();
		
		static{
			LOOKUP_MAP.put("JobFaults", JOB_FAULTS);
			LOOKUP_MAP.put("JobCauses", JOB_CAUSES);
			LOOKUP_MAP.put("JobActions", JOB_ACTIONS);
			LOOKUP_MAP.put("PhraseBook", PHRASE_BOOK);
			LOOKUP_MAP.put("InspectCode", INSPECT_CODE);
			LOOKUP_MAP.put("LabourRates", LABOUR_RATES);
			LOOKUP_MAP.put("PublicHolidays", PUBLIC_HOLIDAYS);
			LOOKUP_MAP.put("ActivityTypes", ACTIVITY_TYPES);
			LOOKUP_MAP.put("EquipUserRef1", EQUIP_USER_REF1);
			LOOKUP_MAP.put("JobTypes", JOB_TYPES);
			LOOKUP_MAP.put("JobTypeMiscExcl", JOB_TYPE_MISC_EXCL);
			LOOKUP_MAP.put("Attributes", ATTRIBUTES);
			LOOKUP_MAP.put("AttributeCat", ATTRIBUTE_CAT);
			LOOKUP_MAP.put("AttributeList", ATTRIBUTE_LIST);
			LOOKUP_MAP.put("MeterTypes", METER_TYPES);
			LOOKUP_MAP.put("InspectReasonsNotDone", INSPECT_REASON_NOT_DONE);
			LOOKUP_MAP.put("InspectTemplate", INSPECT_TEMPLATE);
			LOOKUP_MAP.put("InspectTemplateCat", INSPECT_TEMPLATE_CAT);
			LOOKUP_MAP.put("InspectTemplateLines", INSPECT_TEMPLATE_LINES);
			LOOKUP_MAP.put("InspectionDependencies", INSPECT_DEPENDENCIES);
			LOOKUP_MAP.put("InspectAttribute", INSPECT_ATTRIBUTE);
			LOOKUP_MAP.put("InspectAttributeType", INSPECT_ATTRIBUTE_TYPE);
			LOOKUP_MAP.put("InspectAttributeCat", INSPECT_ATTRIBUTE_CAT);
			LOOKUP_MAP.put("InspectListCode", INSPECT_LIST_CODE);
			// This key comes from the bean's own TABLE constant rather than a literal.
			LOOKUP_MAP.put(MessageRecipientGroupBean.TABLE, MESSAGE_RECIPIENT_GROUPS);
			LOOKUP_MAP.put("SvcType", SVC_TYPE);
			LOOKUP_MAP.put("CustomerReportLogo", CUSTOMER_REPORT_LOGOS);
			LOOKUP_MAP.put("EquipCat", EQUIP_CAT);
			LOOKUP_MAP.put("EquipType", EQUIP_TYPE);
			LOOKUP_MAP.put("EquipSubType", EQUIP_SUB_TYPE);
			LOOKUP_MAP.put("EquipStatusJobTypes", EQUIP_STATUS_JOB_TYPES);
			LOOKUP_MAP.put("MaintContractTypeJobTypes", MAINT_CONTRACT_JOB_TYPES);
			LOOKUP_MAP.put("MiscTypes", MISC_TYPES);
			LOOKUP_MAP.put("StockUnits", STOCK_UNITS);
			LOOKUP_MAP.put("JobTypePartsExcl", JOB_TYPE_PART_EXCL);
		}
		
		private LookupTable(Class<? extends LookupTableBean> beanClass){
			this.beanClass = beanClass;
		}
		
		public Class<? extends LookupTableBean> getLookupClass(){
			return this.beanClass;
		}
		
		public static LookupTable getLookupTable(String tableName){
			// Exact, case-sensitive match; an unknown name returns null.
			return LOOKUP_MAP.get(tableName);
		}
	}
}
