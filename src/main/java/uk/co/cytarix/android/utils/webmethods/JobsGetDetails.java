/*
 * Builds the JobsGetDetails web service request, which asks for a batch of job-related data tables
 * in one call. The constructor registers ten string arguments under fixed "…Required" names and
 * then the SyncDataTable entries. It also keeps an optional read timeout, which getReadTimeout
 * reports in place of the inherited one. Callers go through the static getJobDetails, which hands
 * the class name, the constructor's arguments and the REQUESTS list to
 * MiderelWebMethod.getRemoteData and returns its response.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utils.data.SyncDataTable;

public class JobsGetDetails extends MiderelWebMethod {
	

	/**
	 * Fully qualified class name, passed to getRemoteData as the service key, so moving or
	 * renaming the class changes this value.
	 */
	public static final String SERVICE_NAME = JobsGetDetails.class.getName();
	
	private static final String METHOD_NAME = "JobsGetDetails";
	private static final String SOAP_ACTION = "http://www.vendor.example/MobilePDA/MobileWebService/JobsGetDetails";
	
	/**
	 * Tables named in the getRemoteData call; the constructor registers the same SyncDataTable
	 * entries, partly in a different order, so keep the two in step when a table is added or
	 * removed.
	 */
	public static final Object[] REQUESTS = {
		SyncDataTable.JOBS,
		SyncDataTable.SESSIONS,
		SyncDataTable.PARTS,
		SyncDataTable.SERIAL_NOS,
		SyncDataTable.MISC,
		SyncDataTable.JOB_CONTACTS,
		SyncDataTable.INSPECTIONS,
		SyncDataTable.INSPECTION_DETAILS,
		SyncDataTable.EQUIP_ATTRIBUTES,
		SyncDataTable.SESSION_METERS,
		SyncDataTable.JOB_EQUIP_METERS,
		SyncDataTable.JOB_EQUIP,
		SyncDataTable.EQUIP_SVC_TYPES,
		SyncDataTable.PARTS_EQUIP,
		SyncDataTable.SITE_LOCATIONS,
		SyncDataTable.EQUIP,
		SyncDataTable.EQUIP_METERS,
		SyncDataTable.MAKE_MODELS,
		SyncDataTable.MAKE_MODEL_ATTRIBUTES,
		SyncDataTable.MAKE_MODEL_SVC_TYPES,
		SyncDataTable.MAKE_MODEL_METERS,
		SyncDataTable.MAKE_MODEL_ATTRIBUTE_CATEGORIES,		
		SyncDataTable.PRICE_LISTS,
		SyncDataTable.PRICE_LIST_PRICE_CAT,
		SyncDataTable.PRICE_LIST_PARTS,
		SyncDataTable.PRICE_LIST_SERVICE,
		SyncDataTable.PRICE_LIST_MISC,
		SyncDataTable.STOCK_HEADERS,
		SyncDataTable.STOCK_LINES,
		SyncDataTable.TAX_CODES,
		SyncDataTable.VAT_CODES,
		SyncDataTable.EQUIP_SVC_PARTS,
		SyncDataTable.MAKE_MODEL_SVC_PARTS,
		SyncDataTable.STOCK_SERIAL_ITEMS
	};
	
	/**
	 * Null means no override; see getReadTimeout.
	 */
	private Integer readTimeout;

	public JobsGetDetails(Integer readTimeout,
			String requiredJobs,
			String requiredSessions,
			String requiredParts,
			String requiredMisc,
			String requiredJobEquip,
			String requiredEquip,
			String requiredInspections,
			String requiredModels,
			String requiredPrices,
			String requiredPartsEquip) {
		
		// Zero and an empty string fill the two base slots that MakeModelGetManual fills from its
		// errorNumber and errorMessage parameters.
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		
		// Arguments go in under fixed wire names, so the names matter here, not the parameter
		// order: requiredInspections is added before requiredEquip although the parameters run the
		// other way.
		addProperty("JobsRequired", requiredJobs);
		addProperty("SessionsRequired", requiredSessions);
		addProperty("PartsRequired", requiredParts);
		addProperty("MiscRequired", requiredMisc);
		addProperty("JobEquipRequired", requiredJobEquip);
		addProperty("InspectionsRequired", requiredInspections);
		addProperty("EquipRequired", requiredEquip);
		addProperty("MakeModelsRequired", requiredModels);
		addProperty("PriceListsRequired", requiredPrices);
		addProperty("PartsEquipRequired", requiredPartsEquip);
		
		addProperty(SyncDataTable.JOBS);
        addProperty(SyncDataTable.SESSIONS);
        addProperty(SyncDataTable.PARTS);
        addProperty(SyncDataTable.SERIAL_NOS);
        addProperty(SyncDataTable.MISC);
        addProperty(SyncDataTable.JOB_CONTACTS);
        addProperty(SyncDataTable.INSPECTIONS);
        addProperty(SyncDataTable.INSPECTION_DETAILS);
        addProperty(SyncDataTable.EQUIP_ATTRIBUTES);
        addProperty(SyncDataTable.SESSION_METERS);
        addProperty(SyncDataTable.JOB_EQUIP_METERS);
        addProperty(SyncDataTable.JOB_EQUIP);
        addProperty(SyncDataTable.EQUIP_SVC_TYPES);
        addProperty(SyncDataTable.PARTS_EQUIP);
        addProperty(SyncDataTable.SITE_LOCATIONS);
        // EQUIP and EQUIP_METERS use the two-argument form with an empty string, unlike the other
        // tables registered here.
        addProperty(SyncDataTable.EQUIP, "");
        addProperty(SyncDataTable.EQUIP_METERS, "");
        addProperty(SyncDataTable.MAKE_MODELS);
        addProperty(SyncDataTable.MAKE_MODEL_METERS);
        addProperty(SyncDataTable.MAKE_MODEL_SVC_TYPES);
        addProperty(SyncDataTable.MAKE_MODEL_ATTRIBUTE_CATEGORIES);
        addProperty(SyncDataTable.MAKE_MODEL_ATTRIBUTES);
        addProperty(SyncDataTable.PRICE_LISTS);
        addProperty(SyncDataTable.PRICE_LIST_PARTS);
        addProperty(SyncDataTable.PRICE_LIST_PRICE_CAT);
        addProperty(SyncDataTable.PRICE_LIST_SERVICE);
        addProperty(SyncDataTable.PRICE_LIST_MISC);
        addProperty(SyncDataTable.STOCK_HEADERS);
        addProperty(SyncDataTable.STOCK_LINES);
        addProperty(SyncDataTable.TAX_CODES);
        addProperty(SyncDataTable.VAT_CODES);
        addProperty(SyncDataTable.EQUIP_SVC_PARTS);
        addProperty(SyncDataTable.MAKE_MODEL_SVC_PARTS);
        addProperty(SyncDataTable.STOCK_SERIAL_ITEMS);
		
		this.readTimeout = readTimeout;
	}

	@Override
	public Integer getReadTimeout() {
		// An explicit timeout wins; with null the inherited value is used, so passing 90000 yields
		// 90000 while passing null yields whatever MiderelWebMethod returns.
		return readTimeout == null ? super.getReadTimeout() : readTimeout;
	}
	
	public static MiderelWebResponse getJobDetails(Integer readTimeout,
			String requiredJobs,
			String requiredSessions,
			String requiredParts,
			String requiredMisc,
			String requiredJobEquip,
			String requiredEquip,
			String requiredInspections,			
			String requiredModels,
			String requiredPrices,
			String requiredPartsEquip) throws MiderelRemoteDataException {
		
		// The array lists readTimeout and the ten strings in the constructor's own parameter
		// order; keep it in step if the constructor's signature changes.
		return MiderelWebMethod.getRemoteData(SERVICE_NAME, 
				new Object[]{readTimeout,
					requiredJobs,
		            requiredSessions,
		            requiredParts,
		            requiredMisc,
		            requiredJobEquip,
		            requiredEquip,
		            requiredInspections,
		            requiredModels,
		            requiredPrices,
		            requiredPartsEquip},
		            JobsGetDetails.REQUESTS);
	}

}
