package uk.co.cytarix.android.notification;

/**
 * Codes are used as notify ids. They must stay unique, including against
 * MiderelOnlineStatusNotification's id 1.
 */
public enum NotificationId {
    FASTSYNC(10),
    STOCKSYNC(15),
	LOOKUPSYNC(20),
	MESSAGESSYNC(25),
	UPGRADEWAITING(30),
	NEWJOBS(35),
	DATASAVER(101),
	NEWMESSAGES(4);
			
	
	int code;
	
	 NotificationId(int s) {
		code = s;
	}

}
