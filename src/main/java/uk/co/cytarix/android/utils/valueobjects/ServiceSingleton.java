package uk.co.cytarix.android.utils.valueobjects;

import java.util.ArrayList;

/**
 * All status values and the notification list are static, so every instance shares them.
 * synchronized(this) locks per instance, so two different instances do not block each other.
 */
public class ServiceSingleton {
	
	/** The job status. */
	private static int JOB_STATUS;
	
	/** The lookup data get status. */
	private static int lOOKUP_DATA_GET_STATUS;
	
	/** The stock status. */
	private static int STOCK_STATUS;
	
	/** The message status. */
	private static int MESSAGE_STATUS;
	
	/** The notifications. */
	private static ArrayList<Integer> NOTIFICATIONS = new ArrayList<Integer>();
	
	/** The instance. */
	private static ServiceSingleton INSTANCE = null;
	
	private ServiceSingleton(){
		// Each construction resets the message status and replaces the notification list, dropping
		// queued notifications. The other statuses keep their values.
		MESSAGE_STATUS = 0;
		NOTIFICATIONS = new ArrayList<Integer>();

	}
	
	
	
	/**
	 * Adds the notification.
	 * 
	 * @param note
	 *            the note
	 */
	public static void addNotification(Integer note) {
		// Plain list used without a lock; duplicates and nulls are accepted.
		NOTIFICATIONS.add(note);
	}

	/**
	 * Gets the notifications.
	 * 
	 * @return the notifications
	 */
	public static ArrayList<Integer> getNotifications() {
		// Returns the shared list itself, so changes made by the caller affect every user of it.
		return NOTIFICATIONS;
	}
	
	/**
	 * Sets the notifications.
	 * 
	 * @param notifications
	 *            the new notifications
	 */
	public static void setNotifications(ArrayList<Integer> notifications) {
		// Passing null makes later addNotification calls throw NullPointerException.
		ServiceSingleton.NOTIFICATIONS = notifications;
	}

	/**
	 * Gets the single instance of ServiceSingleton.
	 * 
	 * @return single instance of ServiceSingleton
	 */
	public static ServiceSingleton getInstance() {
		// The null check is not synchronized, so two threads can each construct an instance, and
		// the second construction resets message status and notifications.
		if (ServiceSingleton.INSTANCE == null) {
			ServiceSingleton.INSTANCE = new ServiceSingleton();
			synchronized (ServiceSingleton.INSTANCE) {
				// Each status is read and then written back unchanged, so these blocks leave every
				// value as it was.
				ServiceSingleton.INSTANCE.getJobStatus();
			}
			synchronized (ServiceSingleton.INSTANCE) {
				ServiceSingleton.INSTANCE.getLookupDataGetStatus();
			}
			synchronized (ServiceSingleton.INSTANCE) {
				ServiceSingleton.INSTANCE.getMessageStatus();
			}
			synchronized (ServiceSingleton.INSTANCE) {
				ServiceSingleton.INSTANCE.getStockStatus();
			}
			synchronized (ServiceSingleton.INSTANCE) {
				ServiceSingleton.INSTANCE.setJobStatus(ServiceSingleton.JOB_STATUS);
			}
			synchronized (ServiceSingleton.INSTANCE) {
				ServiceSingleton.INSTANCE.setLookupDataGetStatus(ServiceSingleton.lOOKUP_DATA_GET_STATUS);
			}
			synchronized (ServiceSingleton.INSTANCE) {
				ServiceSingleton.INSTANCE.setMessageStatus(ServiceSingleton.MESSAGE_STATUS);
			}
			synchronized (ServiceSingleton.INSTANCE) {
				ServiceSingleton.INSTANCE.setStockStatus(ServiceSingleton.STOCK_STATUS);
			}
		}
		return ServiceSingleton.INSTANCE;
	}

	/**
	 * Gets the job status.
	 * 
	 * @return the job status
	 */
	public int getJobStatus() {
		synchronized (this)
			{ return ServiceSingleton.JOB_STATUS; }
	}

	/**
	 * Sets the job status.
	 * 
	 * @param jobStatus
	 *            the job status
	 */
	public void setJobStatus(int jobStatus) {
		synchronized (this)
			{ ServiceSingleton.JOB_STATUS = jobStatus; }
	}

	/**
	 * Gets the lookup data get status.
	 * 
	 * @return the lookup data get status
	 */
	public int getLookupDataGetStatus() {
		synchronized (this)
			{ return ServiceSingleton.lOOKUP_DATA_GET_STATUS; }
	}

	/**
	 * Sets the lookup data get status.
	 * 
	 * @param lookupDataGetStatus
	 *            the lookup data get status
	 */
	public void setLookupDataGetStatus(int lookupDataGetStatus) {
		synchronized (this)
			{ ServiceSingleton.lOOKUP_DATA_GET_STATUS = lookupDataGetStatus; }
	}
	
	/**
	 * Gets the stock status.
	 * 
	 * @return the stock status
	 */
	public int getStockStatus() {
		synchronized (this)
			{ return ServiceSingleton.STOCK_STATUS; }
	}

	/**
	 * Sets the stock status.
	 * 
	 * @param stockStatus
	 *            the stock status
	 */
	public void setStockStatus(int stockStatus) {
		synchronized (this)
			{ ServiceSingleton.STOCK_STATUS = stockStatus; }
	}

	/**
	 * Gets the message status.
	 * 
	 * @return the message status
	 */
	public int getMessageStatus() {
		synchronized (this)
			{ return ServiceSingleton.MESSAGE_STATUS; }
	}

	/**
	 * Sets the message status.
	 * 
	 * @param status
	 *            the message status
	 */
	public void setMessageStatus(int status) {
		synchronized (this)
			{ ServiceSingleton.MESSAGE_STATUS = status; }
	}
	
	/**
	 * Sets the single instance of ServiceSingleton.
	 * 
	 * @param instance
	 *            the new instance
	 */
	public static void setInstance(ServiceSingleton instance) {
		// Passing null makes the next getInstance construct a new instance, which resets message
		// status and notifications.
		INSTANCE = instance;
	}
}
