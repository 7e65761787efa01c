/*
 * Pushes locally queued message transactions to the server in four passes, one per transaction
 * type: delivery, read, inbox archive, then outbox archive. doTransactions checks the shared
 * ApplicationContext.serverStatus again before each pass, so a status that stops being clean
 * between passes skips the passes that remain. processTransactions builds a DataTable header for
 * the type, fills rows from the Transactions table rows with that TypeID, serialises the table and
 * sends it through the matching web method. It then deletes that type's rows unless the reply is
 * "false".
 */
package uk.co.cytarix.android.synchronization;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.enums.Transaction;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.webmethods.MessageInboxArchived;
import uk.co.cytarix.android.utils.webmethods.MessageInboxRead;
import uk.co.cytarix.android.utils.webmethods.MessageInboxReceived;
import uk.co.cytarix.android.utils.webmethods.MessageOutboxArchived;

public class MessageTransactionsSync extends TransactionsSync{

	private static final String																 TAG = MessageTransactionsSync.class.getSimpleName();
	private DBManager db;

	@SuppressWarnings("unused")
	private MessageTransactionsSync(){};

	/**
	 * The db must be set before doTransactions runs, because processTransactions reads and deletes
	 * queued rows through it.
	 */
	public MessageTransactionsSync(DBManager db){
		this();
		this.db = db;
	}

	/**
	 * The method is synchronized, so overlapping calls on one instance run their passes one after
	 * another rather than sending the same queued rows twice.
	 */
	@Override
	public synchronized void doTransactions() throws MiderelRemoteDataException {

		Log.d(TAG, "do Message Transactions");

		if ( ApplicationContext.serverStatus.isServerClean() ){
			Log.d(TAG, "Received Transactions");
			this.processTransactions(Transaction.DELIVERY_NOTIFICATION);
		}

		if ( ApplicationContext.serverStatus.isServerClean() ){
			Log.d(TAG, "Read Transactions");
			this.processTransactions(Transaction.READ_NOTIFICATION);
		}

		if ( ApplicationContext.serverStatus.isServerClean() ){
			Log.d(TAG, "Archive for Inbox");
			this.processTransactions(Transaction.ARCHIVE_FOR_INBOX);
		}

		if ( ApplicationContext.serverStatus.isServerClean() ){
			Log.d(TAG, "Archive for Outbox");
			this.processTransactions(Transaction.ARCHIVE_FOR_OUTBOX);
		}

	}

	/**
	 * Sends the stored message transactions of the given type to the server and deletes them
	 * from the Transactions table once the server has accepted them.
	 * @param transactionType The type of message transaction
	 * @throws MiderelRemoteDataException
	 */
	@SuppressWarnings("deprecation")
	public void	processTransactions(Transaction transactionType) throws MiderelRemoteDataException{

		// The numeric code both selects the queued rows and, after a successful send, deletes
		// them, so select and delete always target the same TypeID.
		int transType = transactionType.getCode();
		String sql = "";
		ArrayList<String> columnNames = new ArrayList<String>();
		ArrayList<WSType>	columnTypes = new ArrayList<WSType>();
		ArrayList<ArrayList<String>> dataTable;
		ArrayList<String> dataRow;
		ArrayList<Pair<String, String>> headerTable;
		Cursor c = null;
		DataTable	dt;
		String transactions;
		String wsResponse="";


		// MessageID is always the first column; read and delivery add a DATETIME column, while
		// archive types stay single-column, so each header matches the row width built in the
		// cursor loop.
		columnNames.add("MessageID");
		columnTypes.add(WSType.I32);

		try{

			switch ( transactionType){
			case READ_NOTIFICATION:
				columnNames.add("ReadTime");
				columnTypes.add(WSType.DATETIME);
				sql = "SELECT MessageID,Time " + " FROM Transactions WHERE TypeID = " + String.valueOf(transType);
				break;
			case DELIVERY_NOTIFICATION:
				columnNames.add("ReceivedTime");
				columnTypes.add(WSType.DATETIME);
				sql = "SELECT MessageID,Time " + " FROM Transactions WHERE TypeID = " + String.valueOf(transType);
				break;
			case ARCHIVE_FOR_INBOX:
			case ARCHIVE_FOR_OUTBOX:
				sql = "SELECT MessageID " + " FROM Transactions WHERE TypeID = " + String.valueOf(transType);
				break;
			default:
				break;

			}

			headerTable = DataTable.buildHeader(columnNames, columnTypes);

			c = this.db.execSQLForResult(sql,null);
			if ( c.getCount() > 0 ){

				dataTable = new ArrayList<ArrayList<String>>();
				while (c.moveToNext()){

					dataRow = new ArrayList<String>();
					// The MessageID is read as an int and turned back into text because DataTable
					// rows hold strings only.
					dataRow.add(String.valueOf(c.getInt(0)));

					switch ( transactionType){
					case READ_NOTIFICATION:
					case DELIVERY_NOTIFICATION:
						// Only the read and delivery queries select Time, so column 1 is read just
						// for those types; the archive queries return a single column.
						dataRow.add(c.getString(1));
						break;
					default:
						break;
					}
					dataTable.add(dataRow);
				}
				dt  = new DataTable(headerTable, dataTable); 
				//serialise
				transactions = dt.getSerialisedTable();
				switch ( transactionType){
				case READ_NOTIFICATION:
					wsResponse = MessageInboxRead.go(transactions);
					break;
				case DELIVERY_NOTIFICATION:
					wsResponse = MessageInboxReceived.go(transactions);
					break;
				case ARCHIVE_FOR_INBOX:
					wsResponse = MessageInboxArchived.go(transactions);
					break;
				case ARCHIVE_FOR_OUTBOX:
					wsResponse = MessageOutboxArchived.go(transactions);

					break;
				default:
					break;
				}
				// Any reply other than the exact text "false" counts as accepted. The delete is by
				// TypeID only, so it removes every queued row of this type present at that moment.
				if ( ! wsResponse.equals("false") ){
					//delete from transaction table
					sql = "delete from Transactions"+ " WHERE TypeID = " + String.valueOf(transType); 
					this.db.execSQL(sql);
					Log.d(TAG, "Read transactions processed successfully");
				}
			}}
		finally{
			// Closing in finally releases the cursor even when a web method throws
			// MiderelRemoteDataException.
			LangUtils.closeQuietly(c);

		}
	}}
