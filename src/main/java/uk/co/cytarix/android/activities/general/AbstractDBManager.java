/*
 * Opens the app's SQLite database "Miderel" at schema version 170 and brings it to that version. A
 * new file is built by onCreate from the DBTable, DBView and DBConstraint definitions. An older
 * file goes through onUpgrade, which checks the direction and hands off to doUpgrade. doUpgrade is
 * a fall-through switch that replays every migration step from the stored version down to its last
 * case, first with literal SQL and later with SQL fetched from string resources by id. Creation,
 * and every migration path that passes case 130, also run errorLogHousekeeping_131, which removes
 * CatLog_ files from external storage after checking each one against the database. onOpen then
 * turns on foreign-key enforcement and turns off write-ahead logging for each connection.
 */
package uk.co.cytarix.android.activities.general;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.RecordState;

/** Abstract class providing the base database access
 */
public abstract class AbstractDBManager extends SQLiteOpenHelper {

	private static final String TAG = AbstractDBManager.class.getSimpleName();

	/**
	 * Handle kept for subclasses. The callbacks in this class work only on the db parameter they
	 * are given and never read or write this field.
	 */
	protected SQLiteDatabase db;
	
	
	/**
	 * Subclasses share the database named Miderel. The first open through this helper runs
	 * onCreate for a new file or onUpgrade for an older version.
	 */
	public AbstractDBManager(Context ctx) {
		// SQLiteOpenHelper compares 170 with the version stored in the file. For example, a file
		// at 169 reaches onUpgrade(db, 169, 170) and runs only case 169 in doUpgrade. Passing null
		// as the factory uses the default cursor factory.
		super(ctx, "Miderel", null, 170);
	}

	/**
	 * Runs only when the file has no stored version. SQLiteOpenHelper runs this inside a
	 * transaction and records version 170 only if it returns normally, so the rethrow below rolls
	 * back a half-built schema and the next open tries again from scratch.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(TAG,"Creating database");
		// Tables are created first, then views, then constraints, all on the db passed in rather
		// than on the db field.
		try {
			DBTable.createSchema(db);
			DBView.createSchema(db);
			DBConstraint.applyConstraints(db);

			// Resources come from the application-wide context, because the constructor's ctx is
			// handed to the superclass and not kept here.
			final Resources resources = ApplicationContext.getContext().getResources();
			// Applies the same CatLog_ file rule that the upgrade path runs at case 130, here
			// checked against the newly created tables.
			errorLogHousekeeping_131(db, resources);
		} catch (Exception e) {
			// Any failure, whether in the schema build or in the file cleanup, is logged and
			// rethrown unchecked, so the caller that opened the database sees it.
			Log.e(TAG, "Unable to create database", e);
			throw new MiderelRuntimeException(e);
		}
	}


	/**
	 * SQLiteOpenHelper calls this inside one transaction when the stored version is lower than
	 * 170. A failing statement anywhere in doUpgrade therefore undoes all earlier steps, and the
	 * stored version stays at oldVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Validate.isTrue throws IllegalArgumentException with both versions put into the message,
		// for example "Database downgrade not valid from 171 to 170".
		Validate.isTrue( oldVersion <= newVersion, "Database downgrade not valid from %d to %d", oldVersion, newVersion );
		Log.i(TAG, "Database Upgrade from " + oldVersion + " to " + newVersion);

		// Resources are fetched once and passed down, so each case can look up its SQL by id and
		// format it with table names.
		final Resources resources = ApplicationContext.getContext().getResources();

		// When the versions are equal nothing runs, so doUpgrade is only reached for a real step
		// forward.
		if ( newVersion > oldVersion ) {
			doUpgrade(db, resources, oldVersion, newVersion );
		}

	}

	/**
	 * Runs on every open and comes after onCreate or onUpgrade. Foreign keys are therefore off
	 * while migrations copy tables, and on for all later use of the connection, including the ON
	 * DELETE CASCADE rules added in cases 26 and 27.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Required for SQLite to enforce FOREIGN KEY CONSTRAINTS
		db.execSQL("PRAGMA foreign_keys=ON;");
		// Turns write-ahead logging off on each open, after super.onOpen, so the connection uses a
		// non-WAL journal mode whatever the platform default is.
		db.disableWriteAheadLogging();
	}
	
	public SQLiteDatabase getDB() {
		return db;
	}
	

	/**
	 * Enters the switch at oldVersion and, since no case ends with a break, runs every later case
	 * down to the single break after case 169. newVersion is never read inside the switch, so
	 * oldVersion alone fixes the steps: from 165 it runs cases 165, 166, 167, 168 and 169. Order
	 * inside a case matters, because later statements read tables or columns that earlier ones
	 * made.
	 */
	@SuppressWarnings("fallthrough")
	private void doUpgrade(SQLiteDatabase db, final Resources resources, int oldVersion, int newVersion ) {

		// Each case falls through to the next; versions without a case are not upgraded
		switch (oldVersion) {

			// IF EXISTS lets this step succeed on files where either table was never created.
			case 1: {
				db.execSQL("DROP TABLE IF EXISTS SendTransactions;");

				db.execSQL("DROP TABLE IF EXISTS SendRecipients;");
			}
			case 2 : {
				/** Rename each old table, create the new Table, insert the values from the Old Table
				 * into the New Table, then drop the Old Table.
				 */


				db 				.execSQL("ALTER TABLE MessageRecAttachmentsFiles RENAME TO MRAF;");

				// The old table was renamed first, so the DBTable definition can be created under
				// the original name while the rows still sit in MRAF.
				DBTable.INBOX_MESSAGE_ATTACHMENT_FILES.create(db);

				// Columns are named on both sides because the layouts differ: old FileName goes to
				// Filename and old Attachment goes to FileURL.
				db.execSQL("INSERT INTO MessageRecAttachmentsFiles(FileGuid, Filename,FileURL) SELECT FileGuid,FileName,Attachment FROM MRAF;");

				db 				.execSQL("DROP TABLE MRAF;");


				db 				.execSQL("ALTER TABLE OutboxMessageAttachmentFiles RENAME TO OMAF;");

				DBTable.OUTBOX_MESSAGE_ATTACHMENT_FILES.create(db);

				// Same mapping as the inbox copy above: Attachment lands in FileURL. OMAF is
				// dropped only after the copy.
				db.execSQL("INSERT INTO OutboxMessageAttachmentFiles(FileGuid, Filename,FileURL) SELECT FileGuid,FileName,Attachment FROM OMAF;");

				db 				.execSQL("DROP TABLE OMAF;");
			}
			case 3 : {
				db 				.execSQL("ALTER TABLE EquipAttributesInfo RENAME TO EAINFO;");

				DBTable.EQUIP_ATTRIBUTES_INFO.create(db);

				// Unlike case 2, no rows are copied, so the old attribute info is discarded and
				// the recreated table starts empty.
				db 				.execSQL("DROP TABLE EAINFO;");
			}
			case 4 : {

				db.execSQL("ALTER TABLE ErrorLog RENAME TO ErrorLogOld;");
				db.execSQL("CREATE TABLE ErrorLog (_id integer primary key autoincrement,VersionMajor tinyint,VersionMinor tinyint,VersionBuild tinyint,VersionRevision tinyint,ErrorSource nvarchar(255),ErrorNumber int,ErrorMessage text,StackTrace text,ErrorTime int,ErrorType nvarchar(255),Sent boolean,Data nvarchar(255));");
				// INSERT ... SELECT * matches columns by position, so this works only when
				// ErrorLogOld has exactly these thirteen columns in this order.
				db.execSQL("INSERT INTO ErrorLog SELECT * FROM ErrorLogOld;");
				db.execSQL("DROP TABLE ErrorLogOld;");

			}
			case 5 : {
				// The new column is NULL on existing rows. Case 34 later copies it by name.
				db.execSQL("ALTER TABLE ErrorLog ADD COLUMN LogCatFileName nvarchar(255);");
			}
			case 6 : {
				// Paths entering at 6 or below add the signature column here. Case 10 checks for
				// it before adding it again.
				db.execSQL("ALTER TABLE SessionInfo ADD COLUMN EngineerSignature BLOB;");
			}
			case 7 : {

				/** Rename Existing Jobs Table to JobsOld
				 *  Create new Jobs Table
				 *  Insert data from the JobsOld into the new  Jobs Table
				 *  Drop the JobsOld Table
				 */


				db.execSQL("ALTER TABLE Jobs RENAME TO JobsOld;");

				DBTable.JOBS.create(db);

				// Another positional SELECT * copy, so JobsOld must match the DBTable.JOBS layout
				// column for column.
				db.execSQL("INSERT INTO Jobs SELECT * FROM JobsOld;");

				db.execSQL("DROP TABLE JobsOld;");
			}
			case 8: {

				/** Drop the existing InspectionCodes, InspectionDetails and InspectionInfo Tables
				 * 	Create the new Inspection Tables
				 */

				db.execSQL("DROP TABLE IF EXISTS InspectionCodes;");

				db.execSQL("DROP TABLE IF EXISTS InspectionInfo;");

				db.execSQL("DROP TABLE IF EXISTS InspectionDetails;");

				// The three old inspection tables were dropped without copying any rows, so stored
				// inspections are lost before the nine DBTable tables below are created.
				DBTable.INSPECT_TEMPLATE.create(db);

				DBTable.INSPECT_ATTRIBUTE.create(db);

				DBTable.INSPECT_ATTRIBUTE_CAT.create(db);

				DBTable.INSPECT_ATTRIBUTE_TYPE.create(db);

				DBTable.INSPECT_CODE.create(db);

				DBTable.INSPECT_LIST_CODE.create(db);

				DBTable.INSPECT_TEMPLATE_LINES.create(db);

				DBTable.INSPECTIONS.create(db);

				DBTable.INSPECTION_DETAILS.create(db);

			}
			case 9: {

				/** Add the new JobEquip table
				 */

				DBTable.JOB_EQUIP.create( db);
			}
			case 10: {

				/** Add the Engineer Signature if it doesn't already exist
				 */
				Cursor mCursor = db.rawQuery("Select * from SessionInfo Limit 0,1", null);

				// A LIMIT 0,1 query still reports the table's columns even when it returns no
				// rows, so getColumnIndex gives -1 only when the column really is missing. Paths
				// that came through case 6 find the column and skip the ALTER.
				boolean addColumn;

				if (mCursor.getColumnIndex("EngineerSignature") == -1)
				{
					/** We will need to add the Engineer Signature
					 */
					addColumn = true;
				}
				else
				{
					addColumn = false;
				}

				// The cursor is closed before any ALTER TABLE runs on the same table.
				LangUtils.closeQuietly(mCursor);

				if (addColumn) {
					db.execSQL("ALTER TABLE SessionInfo ADD COLUMN EngineerSignature BLOB;");
				}
			}

			case 11: {
				/** Set the empty signature on completed sessions that have no Engineer Signature
				 */

					Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.empty_signature);

					// The drawable is decoded and converted to bytes once, then bound as the
					// single ? parameter for every row that matches.
					byte[] defaultBytes = LangUtils.getBitmapAsByteArray(bitmap);

					// Only sessions with status at or above 600 and a null signature are changed.
					// Rows that already have a signature keep it.
					db.execSQL("update SessionInfo  set engineersignature = ? where rowid in (SELECT si.rowid FROM  sessioninfo si  inner join  sessions s ON ( s.jobid = si.jobid and s.sessionid = si.sessionid and s.status >= 600  ) where si.EngineerSignature is  null);", new Object[] { defaultBytes });
			}

			case 12 : {


				// Deletes detail rows whose InspectID has no matching Inspections row.
				db.execSQL("DELETE FROM InspectionDetails WHERE NOT EXISTS (SELECT 1 from Inspections  WHERE Inspections.InspectID = InspectionDetails.InspectID)" );

				// Offset the stored values of date attributes (type 5) by 31
				db.execSQL("UPDATE  EquipAttributesInfo SET Value = Value + 31  WHERE RecordState > 0 AND Value IS NOT NULL AND  AttributeID IN (SELECT AttributeId FROM Attributes WHERE Type = 5)");


			}

			case 13: {


				/* Drop and recreate the JobEquip table
				 */


				db.execSQL("DROP TABLE IF EXISTS JobEquip;");

				// The DROP above discards every JobEquip row from case 9's table. The table is
				// then rebuilt with the composite key JobID and EquipItemID, and IF NOT EXISTS has
				// nothing to skip.
				db.execSQL("CREATE TABLE IF NOT EXISTS JobEquip("
						+ "JobID INTEGER NOT NULL,"
						+ "EquipItemID INTEGER NOT NULL, "
						+ "EquipID INTEGER NOT NULL, "
						+ "Equip nvarchar(50) NOT NULL,"
						+ "SerialNo nvarchar(255),"
						+ "MakeModelID INTEGER NOT NULL, "
						+ "EquipCTS nvarchar(255) NOT NULL,"
						+ "SiteEquipID nvarchar(50),"
						+ "LocationID INTEGER,"
						+ "Location nvarchar(50),"
						+ "SvcTypeID tinyint,"
						+ "BudgetHours float NOT NULL, "
						+ "Status  INTEGER NOT NULL ,"
						+ "ReasonNotDone nvarchar(255),"
						+ "FurtherWorkRequired bit NOT NULL DEFAULT 0,"
						+ "FurtherWorkDescription ntext,"
						+ "EmployeeID INTEGER ,"
						+ "JobFaultID INTEGER ,"
						+ "JobCauseID INTEGER ,"
						+ "JobActionID INTEGER ,"
						+ "CONSTRAINT JobEquipKey PRIMARY KEY (JobID,EquipItemID)"
						+ ")");
			}
			case 14: {

				// Both columns are nullable, so existing transactions get NULL in each.
				db.execSQL("ALTER TABLE JobTransactions ADD COLUMN EquipItemID int;");
				db.execSQL("ALTER TABLE JobTransactions ADD COLUMN ReasonNotDone nvarchar(255);");

			}
			case 15: {

				// Existing inspections take RecordState.UNCHANGED.code from the column default, as
				// do later inserts that give no value.
				db.execSQL("ALTER TABLE Inspections  ADD COLUMN RecordState tinyint NOT NULL DEFAULT "
						+ RecordState.UNCHANGED.code +" ;");

			}
			case 16: {
				// The primary key stops a meter id from repeating on one equipment item of a job,
				// and the UNIQUE constraint stops two meters there from sharing a name.
				db.execSQL("CREATE TABLE EquipMeters("
						+ "JobID int NOT NULL,"
						+ "EquipItemID tinyint NOT NULL,"
						+ "MeterID tinyint NOT NULL,"
						+ "MeterName nvarchar(50) NOT NULL,"
						+ "Meter int,"
						+ "MeterOld int,"
						+ "MeterTypeID tinyint NOT NULL,"
						+ "MeterTypeIDOld tinyint NOT NULL,"
						+ "MeterRead datetime, "
						+ "CONSTRAINT EquipMetersKey PRIMARY KEY (JobID,EquipItemID,MeterID),"
						+ "CONSTRAINT EquipMetersName UNIQUE (JobID,EquipItemID,MeterName)"
						+ ")");

			}
			// Update the JobEquip table to replace EmployeeID with SessionID
			case 17: {
				// Rename, create, copy, drop. The copy names every column except SessionID, so
				// SessionID is NULL on every copied row and the old EmployeeID values are not
				// carried over.
				db.execSQL("ALTER TABLE JobEquip RENAME TO JobEquipOld;");

				db.execSQL("CREATE TABLE IF NOT EXISTS JobEquip("
						+ "JobID INTEGER NOT NULL,"
						+ "EquipItemID INTEGER NOT NULL, "
						+ "EquipID INTEGER NOT NULL, "
						+ "Equip nvarchar(50) NOT NULL,"
						+ "SerialNo nvarchar(255),"
						+ "MakeModelID INTEGER NOT NULL, "
						+ "EquipCTS nvarchar(255) NOT NULL,"
						+ "SiteEquipID nvarchar(50),"
						+ "LocationID INTEGER,"
						+ "Location nvarchar(50),"
						+ "SvcTypeID tinyint,"
						+ "BudgetHours float NOT NULL, "
						+ "Status  INTEGER NOT NULL ,"
						+ "ReasonNotDone nvarchar(255),"
						+ "FurtherWorkRequired bit NOT NULL DEFAULT 0,"
						+ "FurtherWorkDescription ntext,"
						+ "SessionID INTEGER ,"
						+ "JobFaultID INTEGER ,"
						+ "JobCauseID INTEGER ,"
						+ "JobActionID INTEGER ,"
						+ "CONSTRAINT JobEquipKey PRIMARY KEY (JobID,EquipItemID)"
						+ ")");

				db.execSQL("INSERT INTO JobEquip (JobID, EquipItemID, EquipID, Equip, SerialNo, MakeModelID, EquipCTS, SiteEquipID, LocationID, Location, SvcTypeID, BudgetHours, Status, ReasonNotDone, FurtherWorkRequired, FurtherWorkDescription, JobFaultID, JobCauseID, JobActionID" + " )" +
						"SELECT O.JobID, O.EquipItemID, O.EquipID, O.Equip, O.SerialNo, O.MakeModelID, O.EquipCTS, O.SiteEquipID, O.LocationID, O.Location, O.SvcTypeID, O.BudgetHours, O.Status, O.ReasonNotDone, O.FurtherWorkRequired, O.FurtherWorkDescription, O.JobFaultID, O.JobCauseID, O.JobActionID" +
						" FROM JobEquipOld O;");

				db.execSQL("DROP TABLE JobEquipOld;");
			}

			// Add the new JobSvcTypes table and migrate data from SessionSvcTypes
			case 18: {

				// Both target tables exist before SessionSvcTypes is renamed. The split copies
				// below then read from SessionSvcTypesOld.
				db.execSQL("CREATE TABLE EquipSvcTypes (JobID INTEGER NOT NULL ,EquipItemID INTEGER NOT NULL, SvcTypeID INTEGER NOT NULL, CONSTRAINT EquipSvcTypesKey PRIMARY KEY (JobID, SvcTypeID, EquipItemID))");

				db.execSQL("CREATE TABLE JobSvcTypes (JobID INTEGER NOT NULL ,SvcTypeID INTEGER NOT NULL, CONSTRAINT JobSvcTypesKey PRIMARY KEY (JobID, SvcTypeID))");

				db.execSQL("ALTER TABLE SessionSvcTypes RENAME TO SessionSvcTypesOld;");

				// Rows with no equipment item go to JobSvcTypes. GROUP BY collapses duplicates so
				// the insert cannot break the two-column key. For example, three old rows with
				// JobID 5, SvcTypeID 2 and no EquipItemID become one JobSvcTypes row.
				db.execSQL("INSERT INTO JobSvcTypes (JobID, SvcTypeID )" +
						"SELECT JobID, SvcTypeID " +
						"FROM SessionSvcTypesOld " +
						"WHERE EquipItemId IS NULL " +
						"GROUP BY JobID, SvcTypeID;");

				// Rows tied to an equipment item go to EquipSvcTypes, grouped on all three key
				// columns for the same reason.
				db.execSQL("INSERT INTO EquipSvcTypes (JobID, EquipItemID, SvcTypeID )" +
						"SELECT JobID, EquipItemID, SvcTypeID " +
						"FROM SessionSvcTypesOld " +
						"WHERE EquipItemId IS NOT NULL " +
						"GROUP BY JobID, SvcTypeID, EquipItemID;");


				db.execSQL("DROP TABLE SessionSvcTypesOld;");

			}

			// Add the Customer Not Present Field to the SessionInfo table
			case 19 : {
				// NOT NULL together with DEFAULT 0 lets SQLite add the column to a table that
				// already has rows.
				db.execSQL("ALTER TABLE SessionInfo  ADD COLUMN CustomerNotPresent bit NOT NULL DEFAULT 0 ;");
			}

			// Add the Recordstate field to the equipmeters table
			case 20 : {
				db.execSQL("ALTER TABLE EquipMeters  ADD COLUMN RecordState tinyint NOT NULL DEFAULT "
						+ RecordState.UNCHANGED.code +" ;");
				// Every existing meter is marked UPDATED right after the column is added, while
				// rows inserted later default to UNCHANGED.
				db.execSQL("UPDATE EquipMeters set RecordState = " + RecordState.UPDATED.code +" ;");
			}

			// Update the JobEquip table to replace EquipCTS with EquipCat, EquipType and EquipSubType
			case 21: {
				db.execSQL("ALTER TABLE JobEquip RENAME TO JobEquipOld;");

				db.execSQL("CREATE TABLE IF NOT EXISTS JobEquip("
						+ "JobID INTEGER NOT NULL,"
						+ "EquipItemID INTEGER NOT NULL, "
						+ "EquipID INTEGER NOT NULL, "
						+ "Equip nvarchar(50) NOT NULL,"
						+ "SerialNo nvarchar(255),"
						+ "MakeModelID INTEGER NOT NULL, "
						+ "EquipCat nvarchar(255) NOT NULL,"
						+ "EquipType nvarchar(255) NOT NULL,"
						+ "EquipSubType nvarchar(255) NOT NULL,"
						+ "SiteEquipID nvarchar(50),"
						+ "LocationID INTEGER,"
						+ "Location nvarchar(50),"
						+ "SvcTypeID tinyint,"
						+ "BudgetHours float NOT NULL, "
						+ "Status  INTEGER NOT NULL ,"
						+ "ReasonNotDone nvarchar(255),"
						+ "FurtherWorkRequired bit NOT NULL DEFAULT 0,"
						+ "FurtherWorkDescription ntext,"
						+ "SessionID INTEGER ,"
						+ "JobFaultID INTEGER ,"
						+ "JobCauseID INTEGER ,"
						+ "JobActionID INTEGER ,"
						+ "CONSTRAINT JobEquipKey PRIMARY KEY (JobID,EquipItemID)"
						+ ")");

				// EquipCTS is not carried over. The three new NOT NULL columns get empty strings
				// so every copied row meets their constraints.
				db.execSQL("INSERT INTO JobEquip (JobID, EquipItemID, EquipID, Equip, SerialNo, MakeModelID, EquipCat, EquipType, EquipSubType, SiteEquipID, LocationID, Location, SvcTypeID, BudgetHours, Status, ReasonNotDone, FurtherWorkRequired, FurtherWorkDescription, SessionID, JobFaultID, JobCauseID, JobActionID" + " )" +
						"SELECT O.JobID, O.EquipItemID, O.EquipID, O.Equip, O.SerialNo, O.MakeModelID, '', '', '', O.SiteEquipID, O.LocationID, O.Location, O.SvcTypeID, O.BudgetHours, O.Status, O.ReasonNotDone, O.FurtherWorkRequired, O.FurtherWorkDescription, O.SessionID, O.JobFaultID, O.JobCauseID, O.JobActionID" +
						" FROM JobEquipOld O;");

				db.execSQL("DROP TABLE JobEquipOld;");
			}

			// Add the new SrcPartID field to the Parts Table
			case 22: {
				// Nullable with no default, so existing parts get NULL.
				db.execSQL("ALTER TABLE Parts  ADD COLUMN SrcPartID int  ;");

			} 	// Add the new RecordState field to the JobEquip Table

			case 23: {
				db.execSQL("ALTER TABLE JobEquip  ADD COLUMN RecordState tinyint NOT NULL DEFAULT 0  ;");

			}
			// Multi-Part Lines: rebuild Parts and add JobEquipmentParts

			case 24: {
				db.execSQL("ALTER TABLE Parts RENAME TO PartsOld;");

				db.execSQL("CREATE TABLE Parts( PartID integer primary key, " +
						"JobID int NOT NULL, " +
						"SessionID tinyint NOT NULL, " +
						"StockHeaderID int NOT NULL, " +
						"StockState tinyint NOT NULL, " +
						"Qty int NOT NULL, " +
						"SX bit NOT NULL, " +
						"PartNo nvarchar(50) NOT NULL, " +
						"Description nvarchar(255), " +
						"EngineerPurchase bit NOT NULL, " +
						"UnitCost money NOT NULL DEFAULT 0, " +
						"RecordState tinyint NOT NULL, " +
						"SXItem bit NOT NULL, " +
						"SerialNoItem bit NOT NULL, " +
						"SessionZero bit NOT NULL, " +
						"RecordModified datetime NOT NULL, " +
						" PriceUsed money NOT NULL, " +
						"DiscUsed money NOT NULL, " +
						"ProductTaxCodeID tinyint NOT NULL, " +
						"FixedPrice bit NOT NULL)");

				// Copies these twenty columns by name from PartsOld into the rebuilt table, whose
				// PartID is now the integer primary key.
				db.execSQL("INSERT INTO Parts (PartID, JobID, SessionID, StockHeaderID, StockState, Qty, SX, PartNo, Description, EngineerPurchase, UnitCost, RecordState, SXItem, SerialNoItem, SessionZero, RecordModified,  PriceUsed, DiscUsed, ProductTaxCodeID, FixedPrice)" +
						"SELECT O.PartID, O.JobID, O.SessionID, O.StockHeaderID, O.StockState, O.Qty, O.SX, O.PartNo, O.Description, O.EngineerPurchase, O.UnitCost, O.RecordState, O.SXItem, O.SerialNoItem, O.SessionZero, O.RecordModified,  O.PriceUsed, O.DiscUsed, O.ProductTaxCodeID, O.FixedPrice " +
						" FROM PartsOld O;");

				db.execSQL("DROP TABLE PartsOld;");
				// Links parts to equipment items with a quantity. The three-column key allows one
				// row per job, item and part.
				db.execSQL("CREATE TABLE IF NOT EXISTS JobEquipmentParts (" +
						"JobID INTEGER NOT NULL,EquipItemID INTEGER NOT NULL, " +
						"PartID int NOT NULL, " +
						"Qty int NOT NULL, " +
						"CONSTRAINT JobEquipPartsKey PRIMARY KEY (JobID, EquipItemID, PartID))");

			}

			case 25: {
				// The default 0 gives every existing row a RecordState value, so the NOT NULL
				// constraint holds.
				db.execSQL("ALTER TABLE JobEquipmentParts  ADD COLUMN RecordState tinyint NOT NULL DEFAULT 0  ;");
				db.execSQL("ALTER TABLE SerialNos  ADD COLUMN EquipItemID Integer  ;");
				db.execSQL("ALTER TABLE SerialNos  ADD COLUMN RecordState tinyint NOT NULL DEFAULT 0  ;");
				db.execSQL("ALTER TABLE SXSerialNos  ADD COLUMN EquipItemID Integer  ;");

			}

			case 26: {

				db.execSQL("ALTER TABLE JobEquipmentParts RENAME TO JobEquipmentPartsOld;");

				// SQLite's ALTER TABLE cannot add a foreign key, so the table is rebuilt to gain
				// PartFK, which deletes these rows when their part is deleted.
				db.execSQL("CREATE TABLE IF NOT EXISTS JobEquipmentParts (" +
						"JobID INTEGER NOT NULL," +
						"EquipItemID INTEGER NOT NULL, " +
						"PartID int NOT NULL, " +
						"Qty int NOT NULL, " +
						" RecordState tinyint not null, " +
						"CONSTRAINT JobEquipPartsKey PRIMARY KEY (JobID, EquipItemID, PartID), " +
						" CONSTRAINT PartFK FOREIGN KEY (PartID) REFERENCES Parts(PartID) ON DELETE CASCADE)");

				// SELECT * copies the five columns by position. Case 25 appended RecordState last,
				// which matches the new layout.
				db.execSQL("INSERT INTO JobEquipmentParts select * from JobEquipmentPartsOld;");

				db.execSQL("DROP TABLE JobEquipmentPartsOld;");
			}

			case 27: {

				db.execSQL("ALTER TABLE JobEquipmentParts RENAME TO JobEquipmentPartsOld;");

				// Rebuilt again to add JobFK next to PartFK. Once foreign keys are on after open,
				// deleting either a job or a part removes its rows here.
				db.execSQL("CREATE TABLE IF NOT EXISTS JobEquipmentParts (" +
						"JobID INTEGER NOT NULL," +
						"EquipItemID INTEGER NOT NULL, " +
						"PartID int NOT NULL, " +
						"Qty int NOT NULL, " +
						" RecordState tinyint not null, " +
						"CONSTRAINT JobEquipPartsKey PRIMARY KEY (JobID, EquipItemID, PartID), " +
						" CONSTRAINT JobFK FOREIGN KEY (JobID) REFERENCES Jobs(JobID) ON DELETE CASCADE, " +
						" CONSTRAINT PartFK FOREIGN KEY (PartID) REFERENCES Parts(PartID) ON DELETE CASCADE)");

				db.execSQL("INSERT INTO JobEquipmentParts select * from JobEquipmentPartsOld;");

				db.execSQL("DROP TABLE JobEquipmentPartsOld;");
			}

			case 28: {

				// Existing template lines get SortOrder 0 from the default.
				db.execSQL("ALTER TABLE InspectTemplateLines  ADD COLUMN SortOrder tinyint NOT NULL DEFAULT 0  ;");

				// Each template can list a category only once, because the key is
				// InspectTemplateID plus AttributeCatID.
				db.execSQL(" CREATE TABLE InspectTemplateCat (" +
						"InspectTemplateID int not null, " +
						" AttributeCatID integer not null, " +
						" SortOrder integer not null, " +
						" CONSTRAINT TemplateLinesKey PRIMARY KEY  ( InspectTemplateID, AttributeCatID)) ");


				// Flag up a sync here
				Preferences.setUpgradeSyncRequired( true );
			}

			case 29: {
				// A stored pdaPassword is saved again through Preferences.savePassword.
				// StringUtils.isNotEmpty skips the save when nothing is stored.
				String currentPassword = Preferences.getStringValue("pdaPassword", "");
				if (StringUtils.isNotEmpty(currentPassword)) {
					Preferences.savePassword(currentPassword);
				}
			}

			case 30: {
				// All four location columns are nullable, so existing jobs and job info get NULL.
				db.execSQL("ALTER TABLE Jobs ADD COLUMN LocationID integer;");
				db.execSQL("ALTER TABLE Jobs ADD COLUMN Location nvarchar(50);");

				db.execSQL("ALTER TABLE JobInfo ADD COLUMN LocationID integer;");
				db.execSQL("ALTER TABLE JobInfo ADD COLUMN Location nvarchar(50);");

			}

			case 31: {

				db.execSQL("ALTER TABLE Inspections ADD COLUMN SessionID int;");
				db.execSQL("ALTER TABLE Inspections ADD COLUMN CustomerNotPresent bit NOT NULL  DEFAULT 0 ;");
				db.execSQL("ALTER TABLE Inspections ADD COLUMN CustomerName nvarchar(50);");
				db.execSQL("ALTER TABLE Inspections ADD COLUMN CustomerSignature BLOB;");
				db.execSQL("ALTER TABLE Inspections ADD COLUMN EngineerSignature BLOB;");
				db.execSQL("ALTER TABLE Inspections ADD COLUMN ReasonNotDoneID int;");
				// Existing inspections take Status 100 from the default. The other new columns are
				// NULL, apart from CustomerNotPresent, which is 0.
				db.execSQL("ALTER TABLE Inspections ADD COLUMN Status int NOT NULL DEFAULT 100 ;");

				db.execSQL("ALTER TABLE InspectTemplate ADD COLUMN UpFront bit NOT NULL DEFAULT 0;");

				db.execSQL("CREATE TABLE IF NOT EXISTS " +  DBTable.INSPECT_REASON_NOT_DONE.getTableName() +
						"( " +
						"ReasonNotDoneID INTEGER PRIMARY KEY," +
						"ReasonNotDone nvarchar(50) NOT NULL);");
			}

			case 32: {

				// Pulls the LocalID setting down to the lowest negative PhraseID when that is
				// lower. For example, with minimum PhraseID -7 and LocalID -3, -7 < -3 so the
				// setting becomes -7; with LocalID -9 nothing changes.
				int phrasebookId = 0;
				int localId = 0;
				Cursor mCursor = db.rawQuery("Select min(PhraseID) from PhraseBook where PhraseID < 0 ", null);


				if (mCursor.moveToFirst()) {
					phrasebookId =  mCursor.getInt(0);
				}

				LangUtils.closeQuietly(mCursor);

				// The Settings read runs only when a negative PhraseID was found.
				if (phrasebookId < 0) {
					 // If no LocalID row exists, localId stays 0, so any negative minimum is
					 // written.
					 Cursor mCursor2 = db.rawQuery("Select CAST(Value as INTEGER) from Settings where Key = 'LocalID' ", null);

					if (mCursor2.moveToFirst()) {
						localId =  mCursor2.getInt(0);
					}

					LangUtils.closeQuietly(mCursor2);

					if (phrasebookId < localId) {
						// REPLACE INTO deletes any row that conflicts on a unique key before
						// inserting, so the setting is overwritten or created, with Local set to
						// '1'.
						db.execSQL(" Replace into settings ( Key, Value, Local) select 'LocalID', " + phrasebookId +", '1' " );
					}
				}
			}

			case 33: {

				/**
				 * Alter JobTransactions and ActivityTransactions to include TransactionID, and Timestamp
				 */

				 db.execSQL("ALTER TABLE JobTransactions RENAME TO JobTransactionsOld;");

				// Both tables are renamed before either new one is created, so the new tables can
				// take the original names.
				db.execSQL("ALTER TABLE ActivityTransactions RENAME TO ActivityTransactionsOld;");


				// TransactionID INTEGER PRIMARY KEY is SQLite's rowid alias, so rows inserted
				// without it get the next id. TimeStamp defaults to the time of the insert.
				db.execSQL("CREATE TABLE JobTransactions( " +
						"TransType tinyint NOT NULL, " +
						"JobID int NOT NULL, " +
						"SessionID smallint NOT NULL, " +
						"EquipItemID int, " +
						" ArrivalTimeEstimated datetime, " +
						"ReasonNotDone nvarchar(255), " +
						"TimeStamp datetime NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
						"TransactionID INTEGER PRIMARY KEY)");

				db.execSQL("CREATE TABLE IF NOT EXISTS ActivityTransactions(" +
						"TransTypeID tinyint NOT NULL," +
						"ActivityTypeID smallint NOT NULL," +
						"ActivityID int NOT NULL," +
						"LineID int NOT NULL," +
						"StartDate datetime NOT NULL," +
						"EndDate datetime NOT NULL," +
						"Notes ntext," +
						"TimeStamp datetime NOT NULL DEFAULT current_timestamp,"  +
						 "TransactionID INTEGER PRIMARY KEY)");

				// With no column list, INSERT fills the columns by position, so each select lists
				// its columns in the new table's order.
				db.execSQL("INSERT INTO JobTransactions select TransType, JobID, SessionID, EquipItemID, ArrivalTimeEstimated, ReasonNotDone, Timestamp, TransactionID from JobTransactionsOld;");

				db.execSQL("INSERT INTO ActivityTransactions select TransTypeID, ActivityTypeID, ActivityID, LineID, StartDate,EndDate, Notes, Timestamp, TransactionID from ActivityTransactionsOld;");

				 db.execSQL("DROP TABLE JobTransactionsOld;");

				 db.execSQL("DROP TABLE ActivityTransactionsOld;");

			}

			case 34: {

				db.execSQL("ALTER TABLE ErrorLog RENAME TO ErrorLogOld;");
				db.execSQL("CREATE TABLE IF NOT EXISTS ErrorLog (" +
						"_id integer primary key autoincrement," +
						"VersionMajor tinyint," +
						"VersionMinor tinyint," +
						"VersionBuild tinyint," +
						"VersionRevision tinyint," +
						"ErrorSource nvarchar(255)," +
						"ErrorNumber int," +
						"ErrorMessage text," +
						"StackTrace text," +
						"ErrorTime int," +
						"ErrorType nvarchar(255)," +
						"Sent boolean," +
						"Data nvarchar(255)," +
						"LogCatFileName nvarchar(255))");

				// Only the 100 rows with the latest ErrorTime survive the copy; older rows are
				// dropped with ErrorLogOld.
				db.execSQL("INSERT INTO ErrorLog SELECT _id,VersionMajor, VersionMinor, VersionBuild, VersionRevision,ErrorSource, ErrorNumber,ErrorMessage, StackTrace, ErrorTime,ErrorType, Sent,Data, LogCatFileName from ErrorLogOld ORDER BY ErrorTime DESC LIMIT 100;");
				// After each insert, once the table holds 100 or more rows, every row sharing the
				// smallest ErrorTime is deleted. For example, inserting a 100th row removes the
				// oldest one, and if two rows share that time, both go.
				db.execSQL("CREATE TRIGGER IF NOT EXISTS constrain_log_size AFTER INSERT ON ErrorLog " +
						" FOR EACH ROW " +
						"WHEN (SELECT COUNT(*) FROM ErrorLog) >= 100 " +
						" BEGIN DELETE FROM ErrorLog WHERE ErrorTime IN " +
						"( SELECT ErrorTime FROM ErrorLog " +
						" ORDER BY ErrorTime LIMIT 1); END;");
				db.execSQL("DROP TABLE ErrorLogOld;");
			}

			case 35: {
				db.execSQL("ALTER TABLE Inspections RENAME TO InspectionsOld;");

				db.execSQL("CREATE TABLE Inspections"
						+"("
						+"InspectID integer primary key, "
						+"JobID int NOT NULL, "
						+"EquipItemID int, "
						+"InspectTemplateID int NOT NULL, "
						+"Notes ntext, "
						+"Recommendations ntext, "
						+"RecordState tinyint NOT NULL, "
						+"SessionID int, "
						+"CustomerNotPresent bit NOT NULL, "
						+"CustomerSignatureName nvarchar(50), "
						+"CustomerSignature BLOB, "
						+"EngineerSignature BLOB, "
						+"ReasonNotDoneID int, "
						+"Status int NOT NULL "
						+") ");

				// The copy maps old CustomerName to the renamed CustomerSignatureName. Every other
				// column copies one to one.
				db.execSQL("INSERT INTO Inspections (InspectID , JobID , EquipItemID , InspectTemplateID, Notes, Recommendations, RecordState, SessionID, CustomerNotPresent , CustomerSignatureName , CustomerSignature , EngineerSignature, ReasonNotDoneID , Status  ) " +
						"select  O.InspectID , O.JobID , EquipItemID , O.InspectTemplateID, O.Notes, O.Recommendations, O.RecordState, O.SessionID, O.CustomerNotPresent , O.CustomerName , O.CustomerSignature , O.EngineerSignature, O.ReasonNotDoneID , O.Status from InspectionsOld O;");

				db.execSQL("DROP TABLE InspectionsOld;");
			}

			case 36: {

				// For attributes of Type 4, Value is replaced by the ListID whose AttributeList
				// value equals the stored Text. When no entry matches, the subquery yields NULL
				// and Value becomes NULL.
				db.execSQL("UPDATE EquipAttributesInfo  SET Value = (SELECT ListID FROM AttributeList AS lis WHERE lis.Value = EquipAttributesInfo.Text AND lis.AttributeID = EquipAttributesInfo.AttributeID)  WHERE AttributeID IN (SELECT AttributeID FROM Attributes WHERE Type = 4)");
			}

			case 37: {

				db.execSQL("CREATE TABLE SiteLocations (SiteID INTEGER NOT NULL ,LocationID INTEGER NOT NULL, Location nvarchar(50) NOT NULL, CONSTRAINT SiteLocationsKey PRIMARY KEY (SiteID, LocationID));");
			}

			case 38: {

				db.execSQL("DROP TABLE SiteLocations;");
				// The case 37 table is dropped with its rows and remade keyed by CustomerID
				// instead of SiteID.
				db.execSQL("CREATE TABLE SiteLocations (CustomerID INTEGER NOT NULL ,LocationID INTEGER NOT NULL, Location nvarchar(50) NOT NULL, CONSTRAINT SiteLocationsKey PRIMARY KEY (CustomerID, LocationID));");


			}

			case 39: {

				db.execSQL("ALTER TABLE JobTypes ADD COLUMN DefaultSvcTypeID smallint NULL;");

			}

			case 40: {
				db.execSQL("ALTER TABLE JobTransactions ADD COLUMN DepartureTime datetime;");

				// Both columns are nullable, so existing transactions get NULL.
				db.execSQL("ALTER TABLE JobTransactions ADD COLUMN AllowUpdateETA boolean;");
			}

			case 41: {
				db.execSQL("ALTER TABLE Parts ADD COLUMN PriceStandard money NOT NULL DEFAULT 0;");

				// PriceStandard starts equal to PriceUsed on every existing part. The default 0
				// applies only to rows added later without a value.
				db.execSQL("Update Parts set PriceStandard = PriceUsed;");

			}

			case 42: {

				db.execSQL("ALTER TABLE JobInfo ADD COLUMN ManualPath nvarchar(255) ;");
				db.execSQL("ALTER TABLE JobEquip ADD COLUMN ManualPath nvarchar(255) ;");

			}
			case 43: {

				db.execSQL("ALTER TABLE StockHeaders ADD COLUMN Price money ;");

			}

			case 44: {

				db.execSQL("ALTER TABLE JobEquip ADD COLUMN Make nvarchar(30) ;");
				db.execSQL("ALTER TABLE JobEquip ADD COLUMN Model nvarchar(50) ;");

			}

			case 45: {


				db.execSQL("ALTER TABLE Sessions RENAME TO SessionsOld;");

				db.execSQL("CREATE TABLE Sessions("
						+"JobID int NOT NULL,"
						+"SessionID int NOT NULL,"
						+"EmployeeID int NOT NULL,"
						+"Employee int NOT NULL,"
						+"WorkReport ntext,"
						+"VisitDate datetime NOT NULL,"
						+"TimeOn1 datetime,"
						+"TimeOff1 datetime,"
						+"TimeOn2 datetime,"
						+"TimeOff2 datetime,"
						+"TravelTime1Actual datetime NOT NULL,"
						+"TravelTime2Actual datetime NOT NULL,"
						+"TravelTime datetime NOT NULL,"
						+"MileageActual int NOT NULL,"
						+"Mileage int NOT NULL,"
						+"Status int NOT NULL,"
						+"ArrivalTimeEstimated datetime,"
						+"ArrivalTimeTarget datetime,"
						+"ArrivalTimeTypeID int NOT NULL,"
						+"RecordModified datetime NOT NULL,"
						+"AllocatedBy nvarchar(50) NOT NULL,"
						+"RecipientGroupID int,"
						+"FlatCharge money NOT NULL,"
						+"LabourChargeID int NOT NULL,"
						+"CONSTRAINT SessionsKey PRIMARY KEY (JobID,SessionID)"
						+")");

				// The new Employee column is filled with "Not Recorded". In SQLite, a
				// double-quoted token that names no column is read as a string literal.
				db.execSQL("Insert into  Sessions(JobID, SessionID, EmployeeID, Employee, WorkReport, VisitDate, TimeOn1,TimeOff1,TimeOn2,TimeOff2,TravelTime1Actual,TravelTime2Actual, TravelTime,MileageActual, Mileage,Status,ArrivalTimeEstimated,ArrivalTimeTarget,ArrivalTimeTypeID,RecordModified,AllocatedBy,RecipientGroupID,FlatCharge,LabourChargeID) "+
						" select JobID, SessionID, EmployeeID, \"Not Recorded\"  , WorkReport, VisitDate, TimeOn1,TimeOff1,TimeOn2,TimeOff2,TravelTime1Actual,TravelTime2Actual, TravelTime,MileageActual, Mileage,Status,ArrivalTimeEstimated,ArrivalTimeTarget,ArrivalTimeTypeID,RecordModified,AllocatedBy,RecipientGroupID,FlatCharge,LabourChargeID " +
						" from SessionsOld;");

				// One compiled statement is used twice with its key rebound: first EmployeeID is
				// read as a number, then EngineerName as text. That name is then written into the
				// sessions of that employee.
				try {
					SQLiteStatement stmt = db.compileStatement("select value from Settings where key = ?");
					stmt.bindString(1, "EmployeeID");
					// simpleQueryForLong throws SQLiteDoneException when no row matches. That
					// skips the name update, but the SessionsOld drop below still runs.
					long employeeId = stmt.simpleQueryForLong();
					stmt.bindString(1, "EngineerName");
					final String employee = stmt.simpleQueryForString();
					db.execSQL("update Sessions set Employee = ? where EmployeeId = ?", new Object[] { employee, employeeId });
				}
				catch (final SQLiteDoneException e) {
					//No EmployeeId setting, don't update.
				}

				db.execSQL("DROP TABLE SessionsOld;");

			}

			// Add the new field NumericNoteOnly to the InspectCode table
			case 46: {
				db.execSQL("ALTER TABLE InspectCode ADD COLUMN NumericNoteOnly bit NOT NULL DEFAULT 0;");
			}

			// Rebuild Sessions with Employee as text and add EstimatedDuration
			case 47: {

				db.execSQL("ALTER TABLE Sessions RENAME TO SessionsOld;");

				db.execSQL("CREATE TABLE Sessions("
						+"JobID int NOT NULL,"
						+"SessionID int NOT NULL,"
						+"EmployeeID int NOT NULL,"
						+"Employee nvarchar(50) NOT NULL,"
						+"WorkReport ntext,"
						+"VisitDate datetime NOT NULL,"
						+"TimeOn1 datetime,"
						+"TimeOff1 datetime,"
						+"TimeOn2 datetime,"
						+"TimeOff2 datetime,"
						+"TravelTime1Actual datetime NOT NULL,"
						+"TravelTime2Actual datetime NOT NULL,"
						+"TravelTime datetime NOT NULL,"
						+"MileageActual int NOT NULL,"
						+"Mileage int NOT NULL,"
						+"Status int NOT NULL,"
						+"ArrivalTimeEstimated datetime,"
						+"ArrivalTimeTarget datetime,"
						+"ArrivalTimeTypeID int NOT NULL,"
						+"RecordModified datetime NOT NULL,"
						+"AllocatedBy nvarchar(50) NOT NULL,"
						+"RecipientGroupID int,"
						+"FlatCharge money NOT NULL,"
						+"LabourChargeID int NOT NULL,"
						+"CONSTRAINT SessionsKey PRIMARY KEY (JobID,SessionID)"
						+")");

				// SELECT * copies the same 24 columns by position, now with Employee typed as
				// nvarchar.
				db.execSQL("Insert into Sessions  select * from SessionsOld;");

				// EstimatedDuration is added after the copy, so it is NULL on every existing
				// session.
				db.execSQL("ALTER TABLE Sessions ADD COLUMN EstimatedDuration datetime;");

				db.execSQL("DROP TABLE SessionsOld;");

			}

			// New Table to store customer Report Logos
			case 48: {


				db.execSQL("CREATE TABLE CustomerReportLogos( LogoID tinyint NOT NULL, Logo BLOB)");


			}

			// Stock Headers - make and Model Fields
			case 49: {

				db.execSQL("ALTER TABLE StockHeaders ADD COLUMN MakeModelID int ;");

				db.execSQL("ALTER TABLE StockHeaders ADD COLUMN Make nvarchar(30)  ;");

				db.execSQL("ALTER TABLE StockHeaders ADD COLUMN Model nvarchar(50) ;");

				// Existing equipment gets EquipRetired 0 from the default. ReplacementPartID is
				// NULL.
				db.execSQL("ALTER TABLE JobEquip ADD COLUMN EquipRetired bit NOT NULL DEFAULT 0 ;");

				db.execSQL("ALTER TABLE JobEquip ADD COLUMN ReplacementPartID int ;");

			}
			// Parts Make, Model, MakeModelID Field
			case 50: {

				db.execSQL("ALTER TABLE Parts ADD COLUMN MakeModelID int ;");

				db.execSQL("ALTER TABLE Parts ADD COLUMN Make nvarchar(30)  ;");

				db.execSQL("ALTER TABLE Parts ADD COLUMN Model nvarchar(50) ;");

			}
			case 51: {

				db.execSQL("ALTER TABLE StockHeaders RENAME TO StockHeadersOld;");

				// The rebuild makes StockHeaderID the primary key. The copy below lists the ten
				// columns by name.
				db.execSQL("CREATE TABLE IF NOT EXISTS StockHeaders(StockHeaderID int PRIMARY KEY,PartNo nvarchar(50) NOT NULL,Description nvarchar(255),SXItem bit NOT NULL,SerialNoItem bit NOT NULL,ManufacturerID nvsrchar(50),ProductTaxCodeID tinyint NOT NULL, MakeModelID INTEGER , Make nvarchar(30), Model nvarchar(50) )");

				db.execSQL("Insert into StockHeaders (StockHeaderID, PartNo, Description, SXItem, SerialNoItem, ManufacturerID, ProductTaxCodeID, MakeModelID, Make, Model) "+
						" select StockHeaderID, PartNo, Description, SXItem, SerialNoItem, ManufacturerID, ProductTaxCodeID, MakeModelID, Make, Model from StockHeadersOld;");

				db.execSQL("DROP TABLE StockHeadersOld;");

			}

			case 52: {

				db.execSQL("ALTER TABLE MessageRecGroup RENAME TO MessageRecGroupOld;");

				// RecipientGroupID becomes the primary key. A duplicate id in the old table would
				// fail the copy and roll back the whole upgrade.
				db.execSQL("CREATE TABLE MessageRecGroup(RecipientGroupID smallint PRIMARY KEY,RecipientGroup nvarchar(50) NOT NULL)");

				db.execSQL("Insert into MessageRecGroup ( RecipientGroupID, RecipientGroup) "+
						" select RecipientGroupID, RecipientGroup from MessageRecGroupOld;");

				db.execSQL("DROP TABLE MessageRecGroupOld;");
			}

			case 53: {

				/** Add the NextDueCalcTypeID Field to SvcTypes and the MakeModelSvcTypes Table
				 */

				db.execSQL("ALTER TABLE SvcTypes ADD COLUMN NextDueCalcTypeID int NOT NULL DEFAULT 1 ;");

				// Existing service types get NextDueCalcTypeID 1 from the default. The new table
				// allows one row per model and service type.
				db.execSQL("CREATE TABLE MakeModelSvcTypes(" +
						"MakeModelID INTEGER NOT NULL," +
						"SvcTypeID INTEGER NOT NULL, " +
						"CONSTRAINT MakeModelSvcTypesKey PRIMARY KEY (MakeModelID, SvcTypeID));" );

			}

			case 54: {
				db.execSQL("CREATE TABLE EquipCat(EquipCatID integer primary key,EquipCat nvarchar(40));");

				db.execSQL("CREATE TABLE EquipType(EquipCatID integer ,EquipTypeID integer ,EquipType nvarchar(40),CONSTRAINT EquipTypeKey PRIMARY KEY (EquipCatID,EquipTypeID));");

				// Each level's key includes its parents' ids, so sub-types are unique only within
				// their category and type.
				db.execSQL("CREATE TABLE EquipSubType(EquipCatID integer ,EquipTypeID integer ,EquipSubTypeID integer ,EquipSubType nvarchar(40),CONSTRAINT EquipSubTypeKey PRIMARY KEY (EquipCatID,EquipTypeID, EquipSubTypeID));");

			}

			case 55: {
				db.execSQL("ALTER TABLE SiteLocations RENAME TO SiteLocationsOld;");

				// Location compares without regard to case and must be unique per customer.
				db.execSQL("CREATE TABLE SiteLocations (CustomerID INTEGER NOT NULL ,LocationID INTEGER NOT NULL, Location nvarchar(50) NOT NULL COLLATE NOCASE, CONSTRAINT SiteLocationsKey PRIMARY KEY (CustomerID, LocationID), CONSTRAINT SiteLocationsUnique UNIQUE (CustomerID, Location));");

				// The copy keeps one row per CustomerId and Location, with the highest LocationID.
				// For example, rows (7, 3, 'Roof') and (7, 5, 'Roof') become a single row with
				// LocationID 5.
				db.execSQL("INSERT INTO SiteLocations (CustomerID, LocationID, Location) " +
						" SELECT CustomerId, MAX(LocationID), Location FROM SiteLocationsOld GROUP BY CustomerId, Location;");

				db.execSQL("DROP TABLE SiteLocationsOld;");
			}

			case 56: {
				db.execSQL("ALTER TABLE FurtherParts RENAME TO FurtherPartsOld;");

				// From here on most SQL comes from string resources looked up by id. renameToOld
				// and dropOldTable are formatted with the table name, and the
				// rename-create-populate-drop order follows the literal cases above.
				db.execSQL(resources.getString(R.string.createFurtherParts57));
				db.execSQL(resources.getString(R.string.updateFurtherParts57));

				db.execSQL("DROP TABLE FurtherPartsOld;");
			}

			case 57: {

				db.execSQL(resources.getString(R.string.createJobEquipIdx58));

				db.execSQL(resources.getString(R.string.createInspectionsIdx58));

				db.execSQL(resources.getString(R.string.UpdateJobInfo58_1));

				db.execSQL(resources.getString(R.string.UpdateJobInfo58_2));

				db.execSQL(resources.getString(R.string.UpdateJobInfo58_3));
			}

			case 58: {

				db.execSQL(resources.getString(R.string.renameToOld, "ErrorLog", "ErrorLog"));

				db.execSQL(resources.getString(R.string.createErrorLog59));

				db.execSQL(resources.getString(R.string.PopulateErrorLog59));

				db.execSQL(resources.getString(R.string.dropOldTable,
						"ErrorLog"));

			}

			case 59: {
				// Adds the ErrorLog size trigger from its DBConstraint definition.
				DBConstraint.ERROR_LOGSIZE_TRIGGER.create(db);
			}

			case 60: {

				// All four tables are renamed first, then each is created and filled, and the old
				// copies are dropped last, so every populate step can still read all four old
				// tables.
				db.execSQL(resources.getString(R.string.renameToOld, "MakeModel", "MakeModel"));

				db.execSQL(resources.getString(R.string.renameToOld, "JobEquip", "JobEquip"));

				db.execSQL(resources.getString(R.string.renameToOld, "Jobs", "Jobs"));

				db.execSQL(resources.getString(R.string.renameToOld, "JobInfo", "JobInfo"));

				db.execSQL(resources.getString(R.string.createMakeModel61));

				db.execSQL(resources.getString(R.string.populateMakeModel61));

				db.execSQL(resources.getString(R.string.createJobEquip61));

				db.execSQL(resources.getString(R.string.populateJobEquip61));

				db.execSQL(resources.getString(R.string.createJobs61));

				db.execSQL(resources.getString(R.string.populateJobs61));

				db.execSQL(resources.getString(R.string.createJobInfo61));

				db.execSQL(resources.getString(R.string.populateJobInfo61));

				db.execSQL(resources.getString(R.string.dropOldTable,
						"MakeModel"));

				db.execSQL(resources.getString(R.string.dropOldTable,
						"JobEquip"));

				db.execSQL(resources.getString(R.string.dropOldTable,
						"Jobs"));

				db.execSQL(resources.getString(R.string.dropOldTable,
						"JobInfo"));
			}

			case 61: {

				// Four updates across JobInfo, JobEquip and MakeModel run before the populate
				// steps, which come last in this case.
				db.execSQL(resources.getString(R.string.updateJobInfo62));

				db.execSQL(resources.getString(R.string.updateJobEquip62_1));

				db.execSQL(resources.getString(R.string.updateJobEquip62_2));

				db.execSQL(resources.getString(R.string.updateJobEquip62_3));

				db.execSQL(resources.getString(R.string.updateJobEquip62_4));

				db.execSQL(resources.getString(R.string.updateJobEquip62_5));

				db.execSQL(resources.getString(R.string.updateJobEquip62_6));

				db.execSQL(resources.getString(R.string.updateJobEquip62_7));

				db.execSQL(resources.getString(R.string.updateMakeModel62_1));

				db.execSQL(resources.getString(R.string.updateMakeModel62_2));

				db.execSQL(resources.getString(R.string.updateMakeModel62_3));

				db.execSQL(resources.getString(R.string.populateJobInfo62));

				db.execSQL(resources.getString(R.string.populateJobEquip62_1));

				db.execSQL(resources.getString(R.string.populateJobEquip62_2));

				db.execSQL(resources.getString(R.string.populateJobEquip62_3));

				db.execSQL(resources.getString(R.string.populateJobEquip62_4));

			}


			case 62: {

				// Both tables are renamed before either is rebuilt. JobInfo is then filled in five
				// separate steps before the old copies are dropped.
				db.execSQL(resources.getString(R.string.renameToOld, "JobEquip", "JobEquip"));

				db.execSQL(resources.getString(R.string.renameToOld, "JobInfo", "JobInfo"));

				db.execSQL(resources.getString(R.string.createJobEquip63));

				db.execSQL(resources.getString(R.string.populateJobEquip63));

				db.execSQL(resources.getString(R.string.createJobInfo63));

				db.execSQL(resources.getString(R.string.populateJobInfo63_1));

				db.execSQL(resources.getString(R.string.populateJobInfo63_2));

				db.execSQL(resources.getString(R.string.populateJobInfo63_3));

				db.execSQL(resources.getString(R.string.populateJobInfo63_4));

				db.execSQL(resources.getString(R.string.populateJobInfo63_5));

				db.execSQL(resources.getString(R.string.dropOldTable,
						"JobEquip"));

				db.execSQL(resources.getString(R.string.dropOldTable,
						"JobInfo"));

			}

			case 63: {

				// JobTransactions is renamed first, so the new JobTransactions can be created and
				// filled from the old one. EquipmentTransactions is created in between.
				db.execSQL(resources.getString(R.string.renameToOld, "JobTransactions", "JobTransactions"));

				db.execSQL(resources.getString(R.string.updateMakeModel64));

				db.execSQL(resources.getString(R.string.createEquipmentTransactions64));

				db.execSQL(resources.getString(R.string.createJobTransactions64));

				db.execSQL(resources.getString(R.string.populateJobTransactions64));

				db.execSQL(resources.getString(R.string.dropOldTable,
						"JobTransactions"));

			}

			case 64: {

				db.execSQL(resources.getString(R.string.updateJobEquip65));

			}

			case 65: {

				db.execSQL(resources.getString(R.string.updateEquipSvcTypes66));

			}

			case 66: {
				db.execSQL(resources.getString(R.string.renameToOld, "EquipSvcTypes", "EquipSvcTypes"));

				db.execSQL(resources.getString(R.string.createEquipSvcTypes67));

				db.execSQL(resources.getString(R.string.populateEquipSvcTypes67));

				db.execSQL(resources.getString(R.string.dropOldTable, "EquipSvcTypes"));


			}

			// The early versions finish by rebuilding EquipSvcTypes and dropping JobSvcTypes
			case 99: {

				// Looks up the dropTable resource through the application context's getString,
				// which formats it in the same way as resources.getString.
				db.execSQL(ApplicationContext.getContext().getString(R.string.dropTable, "JobSvcTypes"));

				db.execSQL(resources.getString(R.string.renameToOld, "EquipSvcTypes", "EquipSvcTypes"));

				db.execSQL(resources.getString(R.string.createEquipSvcTypes_100));

				db.execSQL(resources.getString(R.string.dropOldTable, "EquipSvcTypes"));
			}
			case 100: {

				// Two index definitions are added. No table data changes in this case.
				db.execSQL(resources.getString(R.string.createInspectionsIdx_101));

				db.execSQL(resources.getString(R.string.createInspectionDetailsIdx_101));
			}

			case 101: {

				// The new SiteLocations and its lookup table are both created before either is
				// filled. Equipment locations are updated while SiteLocationsOld still exists.
				db.execSQL(resources.getString(R.string.renameToOld, "SiteLocations", "SiteLocations"));

				db.execSQL(resources.getString(R.string.createSiteLocations_102));

				db.execSQL(resources.getString(R.string.createSiteLocationLookup_102));

				db.execSQL(resources.getString(R.string.populateSiteLocations102));

				db.execSQL(resources.getString(R.string.populateSiteLocationLookup102));

				db.execSQL(resources.getString(R.string.updateEquipLocation102));

				db.execSQL(resources.getString(R.string.dropOldTable, "SiteLocations"));
			}

			case 102: {

				// Same sequence as the SiteLocations case above: create table and lookup, fill
				// both, update equipment, then drop the old copy.
				db.execSQL(resources.getString(R.string.renameToOld, "MakeModel", "MakeModel"));

				db.execSQL(resources.getString(R.string.createMakeModel_103));

				db.execSQL(resources.getString(R.string.createMakeModelLookup_103));

				db.execSQL(resources.getString(R.string.populateMakeModel103));

				db.execSQL(resources.getString(R.string.populateMakeModelLookup103));

				db.execSQL(resources.getString(R.string.updateEquipMakeModel103));

				db.execSQL(resources.getString(R.string.dropOldTable, "MakeModel"));
			}

			case 103: {

				db.execSQL(resources.getString(R.string.renameToOld, "Jobs", "Jobs"));

				db.execSQL(resources.getString(R.string.createJobs_104));

				db.execSQL(resources.getString(R.string.populateJobs104));

				db.execSQL(resources.getString(R.string.dropOldTable, "Jobs"));
			}

			case 104: {

				db.execSQL(resources.getString(R.string.updateOutboxMessageAttachments105));
			}

			case 105: {

				db.execSQL(resources.getString(R.string.createSessionAttachments_106));

				db.execSQL(resources.getString(R.string.createJobDocuments_106));

				// The two new tables are created before MiscTypes is renamed and rebuilt. Only
				// MiscTypes carries rows over from an old copy.
				db.execSQL(resources.getString(R.string.renameToOld, "MiscTypes", "MiscTypes"));

				db.execSQL(resources.getString(R.string.createMiscTypes_106));

				db.execSQL(resources.getString(R.string.populateMiscTypes106));

				db.execSQL(resources.getString(R.string.dropOldTable, "MiscTypes"));
			}

			case 106: {

				db.execSQL(resources.getString(R.string.renameToOld, "EquipLookup", "EquipLookup"));

				db.execSQL(resources.getString(R.string.createEquipLookup_107));

				db.execSQL(resources.getString(R.string.populateEquipLookup107));

				db.execSQL(resources.getString(R.string.dropOldTable, "EquipLookup"));
			}

			case 107: {

				db.execSQL(resources.getString(R.string.renameToOld, "TaxCodes", "TaxCodes"));

				db.execSQL(resources.getString(R.string.renameToOld, "VATCodes", "VATCodes"));

				db.execSQL(resources.getString(R.string.createTaxCodes_108));

				db.execSQL(resources.getString(R.string.populateTaxCodes_108));

				db.execSQL(resources.getString(R.string.createVATCodes_108));

				db.execSQL(resources.getString(R.string.populateVATCodes_108));

				db.execSQL(resources.getString(R.string.dropOldTable, "TaxCodes"));

				db.execSQL(resources.getString(R.string.dropOldTable, "VATCodes"));
			}

			case 108: {

				db.execSQL(resources.getString(R.string.renameToOld, "EquipAttributesInfo", "EquipAttributesInfo"));

				// Both tables are renamed before the new MakeModel, its trigger and the new
				// EquipAttributesInfo are created, so both populate steps read from the old
				// copies.
				db.execSQL(resources.getString(R.string.renameToOld, "MakeModel", "MakeModel"));

				db.execSQL(resources.getString(R.string.createMakeModel_109));

				db.execSQL(resources.getString(R.string.createMakeModelTrigger_109));

				db.execSQL(resources.getString(R.string.createEquipAttributesInfo_109));

				db.execSQL(resources.getString(R.string.populateMakeModel_109));

				db.execSQL(resources.getString(R.string.populateEquipAttributesInfo_109));

				db.execSQL(resources.getString(R.string.dropOldTable, "EquipAttributesInfo"));

				db.execSQL(resources.getString(R.string.dropOldTable, "MakeModel"));
			}

			// Entry points 109 to 112 share one block because these labels stack with no code
			// between them.
			case 109:
			case 110:
			case 111:
			case 112: {

				db.execSQL(resources.getString(R.string.addColumn, "JobInfo", "JobTypeIDOld Integer"));

				// Runs right after JobTypeIDOld is added, so the update can use the new column.
				db.execSQL(resources.getString(R.string.updateJobInfo_144));
			}

			// Entry at 113 or 114 rebuilds the two Activity tables with the _150 resources that
			// case 149 uses for newer entry versions.
			case 113:
			case 114: {

				db.execSQL(resources.getString(R.string.renameToOld, "Activity", "Activity"));

				db.execSQL(resources.getString(R.string.renameToOld, "ActivityTransactions", "ActivityTransactions"));

				db.execSQL(resources.getString(R.string.createActivity_150));

				db.execSQL(resources.getString(R.string.createActivityTransactions_150));

				db.execSQL(resources.getString(R.string.populateActivity_150));

				db.execSQL(resources.getString(R.string.populateActivityTransactions_150));

				db.execSQL(resources.getString(R.string.dropOldTable, "ActivityTransactions"));

				db.execSQL(resources.getString(R.string.dropOldTable, "Activity"));
			}

			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			// Entry at 129 shares this block with 115 to 120 and then falls through case 130
			// onward.
			case 129: {

				// Three tables are dropped outright, while the two serial tables are renamed so
				// their rows can be copied into the new ones.
				db.execSQL(resources.getString(R.string.dropTable, "JobSessionZeroParts"));

				db.execSQL(resources.getString(R.string.dropTable, "JobSessionZeroMisc"));

				db.execSQL(resources.getString(R.string.dropTable, "CustomerTaxCodes"));

				db.execSQL(resources.getString(R.string.renameToOld, "SerialNos", "SerialNos"));

				db.execSQL(resources.getString(R.string.renameToOld, "SXSerialNos", "SXSerialNos"));

				db.execSQL(resources.getString(R.string.createJobParts_130));

				db.execSQL(resources.getString(R.string.createSessionParts_130));

				db.execSQL(resources.getString(R.string.createJobEquipParts_130));

				db.execSQL(resources.getString(R.string.createSerialNos_130));

				db.execSQL(resources.getString(R.string.createSxSerialNos_130));

				db.execSQL(resources.getString(R.string.createAssignedParts_130));

				db.execSQL(resources.getString(R.string.populateJobParts_130));

				db.execSQL(resources.getString(R.string.populateJobEquipParts_130));

				db.execSQL(resources.getString(R.string.populateSessionParts_130));

				db.execSQL(resources.getString(R.string.populateSerialNos_130));

				db.execSQL(resources.getString(R.string.populateSXSerialNos_130));

				// Parts and JobEquipmentParts are dropped only after the populate steps above have
				// read from them.
				db.execSQL(resources.getString(R.string.dropTable, "Parts"));

				db.execSQL(resources.getString(R.string.dropTable, "JobEquipmentParts"));

				db.execSQL(resources.getString(R.string.dropOldTable, "SerialNos"));

				db.execSQL(resources.getString(R.string.dropOldTable, "SXSerialNos"));
			}

			case 130: {

				// The old log trigger is dropped before its replacement is created. Existing log
				// records are then updated, and the CatLog_ files are cleaned against them.
				db.execSQL(resources.getString(R.string.dropTrigger, "constrain_log_size"));

				db.execSQL(resources.getString(R.string.constrainLogSize_131));

				db.execSQL(resources.getString(R.string.updateLogRecords_131));

				errorLogHousekeeping_131(db, resources);
			}

			case 131: {

				db.execSQL(resources.getString(R.string.updateJobEquip_132));
			}

			case 132: {

				db.execSQL(resources.getString(R.string.renameToOld, "SerialNos", "SerialNos"));

				db.execSQL(resources.getString(R.string.renameToOld, "SXSerialNos", "SXSerialNos"));

				// JobParts goes through copyToOld and then dropTable, rather than the renameToOld
				// used for the two serial tables.
				db.execSQL(resources.getString(R.string.copyToOld, "JobParts", "JobParts"));

				db.execSQL(resources.getString(R.string.dropTable, "JobParts"));

				db.execSQL(resources.getString(R.string.createJobParts_133));

				db.execSQL(resources.getString(R.string.createJobPartLookup_133));

				db.execSQL(resources.getString(R.string.createSerialNos_133));

				db.execSQL(resources.getString(R.string.createSxSerialNos_133));

				db.execSQL(resources.getString(R.string.createRemoteParts_133));

				db.execSQL(resources.getString(R.string.createRemotePartInsertTrigger_133));

				db.execSQL(resources.getString(R.string.createRemotePartUpdateTrigger_133));

				db.execSQL(resources.getString(R.string.populateJobParts_133));

				db.execSQL(resources.getString(R.string.populateJobPartLookup_133));

				db.execSQL(resources.getString(R.string.updateSessionParts_133));

				db.execSQL(resources.getString(R.string.updateJobEquipParts_133));

				db.execSQL(resources.getString(R.string.populateSerialNos_133));

				db.execSQL(resources.getString(R.string.populateSxSerialNos_133));

				// The four indexes are created after all tables are populated.
				db.execSQL(resources.getString(R.string.createEquipIdx_133));

				db.execSQL(resources.getString(R.string.createMakeModelIdx_133));

				db.execSQL(resources.getString(R.string.createJobPartIdx_133));

				db.execSQL(resources.getString(R.string.createSiteLocationIdx_133));

				db.execSQL(resources.getString(R.string.dropOldTable, "SerialNos"));

				db.execSQL(resources.getString(R.string.dropOldTable, "SXSerialNos"));

				db.execSQL(resources.getString(R.string.dropOldTable, "JobParts"));
			}

			case 133: {

				// Each of the two new remote views is created together with its insert and update
				// triggers.
				db.execSQL(resources.getString(R.string.createRemoteModels_134));

				db.execSQL(resources.getString(R.string.createRemoteModelInsertTrigger_134));

				db.execSQL(resources.getString(R.string.createRemoteModelUpdateTrigger_134));

				db.execSQL(resources.getString(R.string.createRemoteJobEquip_134));

				db.execSQL(resources.getString(R.string.createRemoteJobEquipInsertTrigger_134));

				db.execSQL(resources.getString(R.string.createRemoteJobEquipUpdateTrigger_134));
			}

			case 134: {

				db.execSQL(resources.getString(R.string.renameToOld, "StockHeaders", "StockHeaders"));

				db.execSQL(resources.getString(R.string.createStockHeaders_135));

				db.execSQL(resources.getString(R.string.populateStockHeaders_135));

				db.execSQL(resources.getString(R.string.dropOldTable, "StockHeaders"));
			}

			case 135: {

				db.execSQL(resources.getString(R.string.createStockHeadersIdx_136));
			}

			case 136: {

				db.execSQL(resources.getString(R.string.CreateEquipSvcPartsIdx_137));

				db.execSQL(resources.getString(R.string.CreateMakeModelSvcPartsIdx_137));
			}

			case 137: {

				db.execSQL(resources.getString(R.string.renameToOld, "JobEquipParts", "JobEquipParts"));

				db.execSQL(resources.getString(R.string.renameToOld, "SessionParts", "SessionParts"));

				// RemoteParts and AssignedParts are dropped before the part tables change and are
				// created again from the _138 definitions further down.
				db.execSQL(resources.getString(R.string.dropView, "RemoteParts"));

				db.execSQL(resources.getString(R.string.dropView, "AssignedParts"));

				db.execSQL(resources.getString(R.string.createStores_138));

				db.execSQL(resources.getString(R.string.CreateStoreSiteIdx_138));

				db.execSQL(resources.getString(R.string.createJobEquipParts_138));

				db.execSQL(resources.getString(R.string.createSessionParts_138));

				// Existing JobParts rows get BookedOut 1 from the column default.
				db.execSQL(resources.getString(R.string.addColumn, "JobParts", "BookedOut BIT NOT NULL Default 1"));

				db.execSQL(resources.getString(R.string.createRemoteParts_138));

				db.execSQL(resources.getString(R.string.createAssignedParts_138));

				db.execSQL(resources.getString(R.string.createRemotePartInsertTrigger_138));

				db.execSQL(resources.getString(R.string.createRemotePartUpdateTrigger_138));

				db.execSQL(resources.getString(R.string.populateJobEquipParts_138));

				db.execSQL(resources.getString(R.string.populateSessionParts_138));

				db.execSQL(resources.getString(R.string.dropOldTable, "JobEquipParts"));

				db.execSQL(resources.getString(R.string.dropOldTable, "SessionParts"));
			}

			case 138: {

				db.execSQL(resources.getString(R.string.renameToOld, "PickListItem", "PickListItem"));

				db.execSQL(resources.getString(R.string.createPickListItems_139));

				db.execSQL(resources.getString(R.string.populatePickListItems_139));

				db.execSQL(resources.getString(R.string.dropOldTable, "PickListItem"));
			}

			case 139: {

				db.execSQL(resources.getString(R.string.addColumn, "StockHeaders", "StockUnitID INTEGER"));

				db.execSQL(resources.getString(R.string.addColumn, "JobParts", "StockUnitID INTEGER"));
			}

			case 140: {

				db.execSQL(resources.getString(R.string.renameToOld, "StockSerialItems", "StockSerialItems"));

				db.execSQL(resources.getString(R.string.createStockSerialItems_140));

				db.execSQL(resources.getString(R.string.populateStockSerialItems_140));

				db.execSQL(resources.getString(R.string.dropOldTable, "StockSerialItems"));
			}

			case 141: {

				db.execSQL(resources.getString(R.string.addColumn, "JobParts", "Notes TEXT"));
			}

			case 142: {

				db.execSQL(resources.getString(R.string.createRemoteLocations_143));

				db.execSQL(resources.getString(R.string.createRemoteLocationInsertTrigger_143));

				db.execSQL(resources.getString(R.string.createRemoteLocationUpdateTrigger_143));

				db.execSQL(resources.getString(R.string.createRemoteEquip_143));

				db.execSQL(resources.getString(R.string.createRemoteEquipInsertTrigger_143));

				db.execSQL(resources.getString(R.string.createRemoteEquipUpdateTrigger_143));

				db.execSQL(resources.getString(R.string.createRemoteEquipDeleteTrigger_143));
			}

			case 143: {

				// Only entry versions above 128 add JobTypeIDOld here. Entries at 112 or below
				// already added it in the 109 to 112 block, so this check keeps that step from
				// running a second time.
				if (oldVersion > 128) {
					db.execSQL(resources.getString(R.string.addColumn, "JobInfo", "JobTypeIDOld Integer"));

					db.execSQL(resources.getString(R.string.updateJobInfo_144));
				}

				// StockSerialItems, rebuilt in case 140, is rebuilt again with the _144
				// definition.
				db.execSQL(resources.getString(R.string.renameToOld, "StockSerialItems", "StockSerialItems"));

				db.execSQL(resources.getString(R.string.createStockSerialItems_144));

				db.execSQL(resources.getString(R.string.populateStockSerialItems_144));

				db.execSQL(resources.getString(R.string.dropOldTable, "StockSerialItems"));
			}

			case 144: {

				// New nullable column on SerialNos.
				db.execSQL(resources.getString(R.string.addColumn, "SerialNos", "StoreID INT"));
			}

			case 145: {

				// The ReqUpdate trigger is dropped first so its replacement can be created.
				db.execSQL(resources.getString(R.string.dropTrigger, "ReqUpdate"));

				db.execSQL(resources.getString(R.string.createRemoteEquipUpdateTrigger_146));
			}

			case 146: {

				db.execSQL(resources.getString(R.string.addColumn, "Stores", "Phone TEXT"));
			}

			case 147: {

				db.execSQL(resources.getString(R.string.addColumn, "Equip", "UserRef3Equip nvarchar(50)"));

				db.execSQL(resources.getString(R.string.addColumn, "Equip", "UserRef4Equip nvarchar(50)"));
			}

			case 148: {

				db.execSQL(resources.getString(R.string.addColumn, "EquipmentTransactions", "UserRef3Equip nvarchar(50)"));

				db.execSQL(resources.getString(R.string.addColumn, "EquipmentTransactions", "UserRef4Equip nvarchar(50)"));
			}

			case 149: {

				// Entry versions up to 120 skip this block. Entries at 114 or below ran the same
				// _150 Activity rebuild in the 113 to 114 block.
				if (oldVersion > 120) {
					db.execSQL(resources.getString(R.string.CreateSessionInfoTimesCheckTrigger_1_150));

					db.execSQL(resources.getString(R.string.CreateSessionInfoTimesCheckTrigger_2_150));

					db.execSQL(resources.getString(R.string.CreateSessionsTimesCheckTrigger_1_150));

					db.execSQL(resources.getString(R.string.CreateSessionsTimesCheckTrigger_2_150));

					db.execSQL(resources.getString(R.string.renameToOld, "Activity", "Activity"));

					db.execSQL(resources.getString(R.string.renameToOld, "ActivityTransactions", "ActivityTransactions"));

					db.execSQL(resources.getString(R.string.createActivity_150));

					db.execSQL(resources.getString(R.string.createActivityTransactions_150));

					db.execSQL(resources.getString(R.string.populateActivity_150));

					db.execSQL(resources.getString(R.string.populateActivityTransactions_150));

					db.execSQL(resources.getString(R.string.dropOldTable, "ActivityTransactions"));

					db.execSQL(resources.getString(R.string.dropOldTable, "Activity"));
				}
			}

			case 150: {

				// Same version check as case 149: the four check triggers are created only for
				// entry versions above 120.
				if (oldVersion > 120) {
					db.execSQL(resources.getString(R.string.CreateMakeModelCheckTrigger_1_151));

					db.execSQL(resources.getString(R.string.CreateMakeModelCheckTrigger_2_151));

					db.execSQL(resources.getString(R.string.CreateActivityStartEndCheckTrigger_1_151));

					db.execSQL(resources.getString(R.string.CreateActivityStartEndCheckTrigger_2_151));
				}
			}

			case 151: {

				// InspectTemplate is rebuilt with the _151 definition; cases 158 and 159 rebuild
				// it twice more.
				db.execSQL(resources.getString(R.string.renameToOld, "InspectTemplate", "InspectTemplate"));

				db.execSQL(resources.getString(R.string.createInspectTemplate_151));

				db.execSQL(resources.getString(R.string.populateInspectTemplate_151));

				db.execSQL(resources.getString(R.string.dropOldTable, "InspectTemplate"));

			}

			case 152: {

				// Only entry versions 116 to 128 drop the two SessionInfo triggers first. Every
				// path then creates the _153 pair.
				if (oldVersion > 115 && oldVersion < 129) {
					db.execSQL(resources.getString(R.string.dropTrigger, "SessionInfoInsertTrigger"));

					db.execSQL(resources.getString(R.string.dropTrigger, "SessionInfoUpdateTrigger"));
				}

				db.execSQL(resources.getString(R.string.CreateSessionInfoInsertTrigger_153));

				db.execSQL(resources.getString(R.string.CreateSessionInfoUpdateTrigger_153));


			}

			case 153: {

				db.execSQL(resources.getString(R.string.renameToOld, "Equip", "Equip"));

				db.execSQL(resources.getString(R.string.createEquip_154));

				db.execSQL(resources.getString(R.string.populateEquip_154));

				db.execSQL(resources.getString(R.string.dropOldTable, "Equip"));

				// RemoteEquip is dropped and recreated after the Equip rebuild, and case 154 does
				// the same again with the _155 definition.
				db.execSQL(resources.getString(R.string.dropRemoteEquip_154));

				db.execSQL(resources.getString(R.string.createRemoteEquip_154));

				db.execSQL(resources.getString(R.string.createRemoteEquipUpdateTrigger_154));

				db.execSQL(resources.getString(R.string.createRemoteEquipInsertTrigger_154));
			}

			case 154: {

				db.execSQL(resources.getString(R.string.dropRemoteEquip_154));

				db.execSQL(resources.getString(R.string.createRemoteEquip_155));

				db.execSQL(resources.getString(R.string.createRemoteEquipUpdateTrigger_155));

				db.execSQL(resources.getString(R.string.createRemoteEquipInsertTrigger_155));
			}

			case 155: {

				// The _156 JobTransactions rebuild runs only for entry versions above 120.
				if (oldVersion > 120) {
					db.execSQL(resources.getString(R.string.renameToOld, "JobTransactions", "JobTransactions"));

					db.execSQL(resources.getString(R.string.createJobTransactions_156));

					db.execSQL(resources.getString(R.string.populateJobTransactions_156));

					db.execSQL(resources.getString(R.string.dropOldTable, "JobTransactions"));
				}

			}

			case 156: {
				// The log-size step and the SiteLocationIdx index swap also run only for entry
				// versions above 120.
				if (oldVersion > 120) {
					db.execSQL(resources.getString(R.string.constrainLogSize2_157));

					db.execSQL(resources.getString( R.string.dropIndex, "SiteLocationIdx" ) );

					db.execSQL(resources.getString(R.string.createSiteLocationIdx_157));
				}

			}
			case 157: {

				// Existing transactions get JobFinished 0 from the default.
				db.execSQL(resources.getString(R.string.addColumn, "JobTransactions", "JobFinished BOOLEAN NOT NULL DEFAULT 0"));

			}
			case 158: {
				db.execSQL(resources.getString(R.string.renameToOld, "InspectTemplate", "InspectTemplate"));

				db.execSQL(resources.getString(R.string.createInspectTemplate_159));

				db.execSQL(resources.getString(R.string.populateInspectTemplates_159));

				db.execSQL(resources.getString(R.string.dropOldTable, "InspectTemplate"));
			}

			case 159: {
				// Same rename, create, populate and drop sequence as case 158, this time with the
				// _160 definitions.
				db.execSQL(resources.getString(R.string.renameToOld, "InspectTemplate", "InspectTemplate"));

				db.execSQL(resources.getString(R.string.createInspectTemplate_160));

				db.execSQL(resources.getString(R.string.populateInspectTemplates_160));

				db.execSQL(resources.getString(R.string.dropOldTable, "InspectTemplate"));
			}
			case 160: {
				db.execSQL(resources.getString(R.string.addColumn, "Jobs", "CountryName String"));

				// The SessionList view is dropped after Jobs gains CountryName and is then
				// recreated.
				db.execSQL(resources.getString(R.string.dropView, "SessionList"));

				db.execSQL(resources.getString(R.string.createSessionList_161));
			}

			case 161 : {

				// JobTransactions is rebuilt with the _162 definition, in the same way as case
				// 155.
				db.execSQL(resources.getString(R.string.renameToOld, "JobTransactions", "JobTransactions"));

				db.execSQL(resources.getString(R.string.createJobTransactions_162));

				db.execSQL(resources.getString(R.string.populateJobTransactions_162));

				db.execSQL(resources.getString(R.string.dropOldTable, "JobTransactions"));

			}
			case 162 :
			{

				// Adds the two signature check definitions, one for SessionInfo and one for
				// JobTransaction.
				db.execSQL(resources.getString(R.string.CreateSessionInfo_SignatureCheck_163));

				db.execSQL(resources.getString(R.string.CreateJobTransaction_SignatureCheck_163));

			}

			case 164 :
			{
				// StockUnits is created before FurtherParts gains StockUnitID. Existing
				// FurtherParts rows take 0 from the default.
				DBTable.STOCK_UNITS.create(db);

				db.execSQL(resources.getString(R.string.addColumn, "FurtherParts", "StockUnitID INTEGER DEFAULT 0 NOT NULL"));

				db.execSQL(resources.getString(R.string.dropView, "RemoteParts"));

				// RemoteParts is dropped and recreated from the _164 definition, followed by its
				// insert trigger.
				db.execSQL(resources.getString(R.string.createRemoteParts_164));

				db.execSQL(resources.getString(R.string.createRemotePartInsertTrigger_164));
			}

			case 165 :
			{
				// New nullable column on SessionInfo.
				db.execSQL(resources.getString(R.string.addColumn, "SessionInfo", "LastSelectedStoreID int"));

			}
			case 166 :
			{
				// Existing template lines and inspection details get Mandatory FALSE from the
				// defaults.
				db.execSQL( resources.getString(R.string.addColumn, "InspectTemplateLines", "Mandatory BOOLEAN DEFAULT FALSE NOT NULL"));
				db.execSQL(resources.getString(R.string.addColumn, "InspectionDetails", "Mandatory BOOLEAN DEFAULT FALSE NOT NULL"));

				db.execSQL(resources.getString(R.string.createInspectionDependencies_100));
			}
			case 167 :
			{
				// Entry at 166 creates InspectionDependencies and then, in this case, renames it,
				// recreates it from the same resource and copies the rows back.
				db.execSQL(resources.getString(R.string.renameToOld, "InspectionDependencies", "InspectionDependencies"));
				db.execSQL(resources.getString(R.string.createInspectionDependencies_100));

				db.execSQL(resources.getString(R.string.populateInspectionDependencies_167));
				db.execSQL(resources.getString(R.string.dropOldTable, "InspectionDependencies"));
			}
			case 168 : {
				// JOB_TYPE_PART_EXCL is created new. JobTypeMiscExcl is dropped and recreated from
				// its DBTable definition.
				DBTable.JOB_TYPE_PART_EXCL.create(db);

				db.execSQL(resources.getString(R.string.dropTable, "JobTypeMiscExcl"));
				DBTable.JOB_TYPE_MISC_EXCL.create(db);

				// StockTypeID is appended while the table still has its old name. StockHeadersOld
				// therefore already has the column, and SELECT * can fill DBTable.STOCK_HEADERS by
				// position.
				db.execSQL( resources.getString(R.string.addColumn, "StockHeaders", "StockTypeID SMALLINT NOT NULL DEFAULT -1"));
				db.execSQL(resources.getString(R.string.renameToOld, "StockHeaders", "StockHeaders"));
				DBTable.STOCK_HEADERS.create(db);
				db.execSQL("INSERT INTO StockHeaders SELECT * FROM StockHeadersOld");
			}
			case 169 : {
				//Equip table
				db.execSQL( resources.getString(R.string.addColumn, "Equip", "Condition INTEGER"));
				db.execSQL( resources.getString(R.string.addColumn, "EquipmentTransactions", "Condition INTEGER"));
				//EquipmentTransactions 
				db.execSQL( resources.getString(R.string.addColumn, "EquipmentTransactions", "JobID INTEGER NOT NULL default -1"));
				db.execSQL( resources.getString(R.string.addColumn, "EquipmentTransactions", "SessionID INTEGER NOT NULL default -1"));

				// The RemoteEquip view is dropped and rebuilt from DBView after the new columns
				// exist. Its insert and update definitions then come from DBConstraint.
				db.execSQL(resources.getString(R.string.dropView, "RemoteEquip"));
				DBView.REMOTE_EQUIP.create(db);

				DBConstraint.REMOTE_EQUIP_INSERT.create(db);
				DBConstraint.REMOTE_EQUIP_UPDATE.create(db);
			}

			// The only break in the chain. Every entry point that reaches case 169 stops here.
			break;

			// Values with no label, such as 0 or 125, land here and change nothing.
			default:
				break;

		}
	}

	// Deletes CatLog_ files, keeping those whose log record check does not return 1
	private static void errorLogHousekeeping_131(SQLiteDatabase db, final Resources resources) {

		// The folder is Miderel/logs under external storage. File joins the leading-slash child
		// path onto the parent.
		File path = new File(Environment.getExternalStorageDirectory(), "/Miderel/logs/");

		// Only files whose names start with CatLog_ are returned.
		File[] logFiles = path.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("CatLog_");
			}
		});

		// listFiles returns null when the path is not a directory or cannot be listed, and then
		// nothing is looked up or deleted.
		if (logFiles == null) {
			Log.d(TAG, "No log Files found for deletion");
			return;
		}

		Log.d(TAG, "Found " + logFiles.length + " log Files");

		// One statement compiled from findLogs_131 is reused for every file, with parameter 1
		// rebound to each absolute path.
		SQLiteStatement findLog = db.compileStatement(resources.getString(R.string.findLogs_131));

		for (int i = 0; i < logFiles.length; i++) {

			File logFile = logFiles[i];

			Log.d(TAG, "processing " + logFile.getAbsolutePath());

			findLog.bindString(1, logFile.getAbsolutePath());

			try {
				// A result of 1 deletes the file. Any other single value keeps it.
				if (findLog.simpleQueryForLong() == 1) {
					logFile.delete();
				}
			} catch (SQLiteDoneException sde) {
				// simpleQueryForLong throws SQLiteDoneException when the query returns no rows,
				// and that case also deletes the file.
				Log.d(TAG, "Log record not found, deleting file");
				logFile.delete();
			}
		}
	}
}
