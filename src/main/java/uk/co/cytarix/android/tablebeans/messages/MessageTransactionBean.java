package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.enums.Transaction;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.InsertTransaction;

/**
 * MessageBean for transactions within the database.
 */
public class MessageTransactionBean extends TableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.TRANSACTIONS.getTableName();
	public static final String TIME = "Time";
	public static final String TYPE_ID = "TypeID";
	
	private Integer messageID;
    private Integer typeID;
	private String time;
	
	/**
	 * Constructor
	 * 
	 * @param messageID - The id
	 * @param type - The type
	 */
	public MessageTransactionBean(int messageID, Transaction type) {
		// Stores the enum's numeric code.
		this(messageID, type.code);
	}
	
	/**
	 * Constructor
	 * 
	 * @param messageID - The id
	 * @param type - The type code
	 */
	public MessageTransactionBean(int messageID, int type) {
		this.messageID = messageID;
		this.typeID = type;
		// The timestamp is fixed when the bean is built, not when it is saved, and uses the
		// internal date format.
		this.time = DateUtility.getInternalDate(LocalDateTime.now());
	}
	
	/**
	 * Sets the values to the ContentValues object
	 * 
	 * @param cv - The content values to populate
	 */
	@Override
	public void setContentValues(ContentValues cv) {
		cv.put("MessageID", messageID);
		cv.put(TYPE_ID, typeID);
		cv.put(TIME, time);
	}
	
	/**
	 * Map values from a content value object
	 * 
	 * @param cv - The content value
	 */
    @Override
    public void setFrom(ContentValues cv) {
    	// Boxed fields keep a null column as null. getMessageID then throws on unboxing.
    	this.messageID = cv.getAsInteger("MessageID");
    	this.typeID = cv.getAsInteger(TYPE_ID);
    	this.time = cv.getAsString(TIME);
	}
    
    /*
     * Getters and Setters
     */
    
    public int getMessageID() {
    	return messageID;
    }
    
    /**
     * Return a database transaction to insert the required information
     * 
     * @param messageID - The ID of the message
     * @param type - The Transaction type 
     * @return The Database Transaction
     */
    public static InsertTransaction getInsertTransaction(int messageID, Transaction type) {
    	// A fresh bean is created here, so the recorded time is the moment this method is called.
    	MessageTransactionBean bean = new MessageTransactionBean(messageID, type);
    	return new InsertTransaction(TABLE, bean.getContentValues(), 3);
    }
}
