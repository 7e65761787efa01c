package uk.co.cytarix.android.utils.data;

public enum WHERE {
	ActivityId("ActivityID = ?"),
	CustomerId("CustomerID = ?"),
	EmployeeId("EmployeeID = ?"),
	JobId("JobID = ?"),
	SessionId("SessionID = ?"),
	JobEquipId("JobEquipID = ?"),
	LineId("LineID = ?"),
	MakeModelId("MakeModelID = ?"),
	Make("Make = ?"),
	Model("Model = ?"),
	MiscId("MiscID = ?"),
	_Id("_id = ?"),
	PartId("PartID = ?"),
	EquipId("EquipID = ?"),
	EquipItemId("EquipItemID = ?"),
	LocationId("LocationID = ?"),
	LookupId("LookupID = ?"),
	SerialNo("SerialNo = ?"),
	StoreId("StoreID = ?"),
	SiteId("SiteID = ?"),
	Status("Status = ?"),
	Store("Store = ?"),
	Van("Van = ?"),
	InspectId("InspectID = ?"),
	InspectTemplateId("InspectTemplateID = ?"),
	AttributeId("AttributeID = ?"),
	StockHeaderId("StockHeaderID = ?"),
	StockState("StockState = ?"),
	TransactionId("TransactionID = ?"),
	/**
	 * Must go through String.format with the column name first; this %s is not a bound argument.
	 */
	ColumnIsNull("%s IS NULL"),
	ColumnIsNotNull("%s IS NOT NULL"),
	HasLocation("Latitude IS NOT NULL AND Longitude IS NOT NULL"),
	/**
	 * The OR part is parenthesised so it stays intact when combined through and().
	 */
	PartAllocatedToEquip("PartID = ? AND (JobEquipID = ? OR (JobEquipID IS NULL AND SessionID IS NULL))"),
	PartAllocatedToSession("JobID = ? AND PartID = ? AND (SessionID = ? OR (JobEquipID IS NULL AND SessionID IS NULL))"),
	SessionIncomplete("JobID = ? AND Status < 600"), // Matches sessions of the job that are not yet completed
	;

	public String clause;

	/**
	 * Create a WHERE clause from a String format 
	 * @param clause
	 */
	WHERE(String clause) {
		this.clause = clause;
	}

	private static final String AND = " AND ";
	/**
	 * Uses and to link a series of clauses
	 * @param args where clauses
	 * @return where clause including all clausus present in args, joined by ' AND '
	 */
	public static String and(WHERE... args){
		// Clauses are joined without parentheses, and selection arguments must follow the order of
		// the clauses' ? marks. Example: and(JobId, PartId) gives "JobID = ? AND PartID = ?".
		if (args.length < 2) throw new IllegalArgumentException("Needs more than one clause to be able to and them.");
		StringBuilder builder = new StringBuilder(args[0].clause);
		for (int i=1; i < args.length; i++){
			builder.append(AND + args[i].clause);
		}
		return builder.toString();
	}
}
