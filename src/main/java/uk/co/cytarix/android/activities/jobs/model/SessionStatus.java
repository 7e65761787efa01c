package uk.co.cytarix.android.activities.jobs.model;

import java.util.EnumSet;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;

/**
 * Define values from <code>SessionStatus</code> table, giving ability to
 * set/test what sub-states are valid for UI viewing/editing
 * 
 */

public enum SessionStatus {

	/**
	 * Session un-allocated to any resource. It may or may not have been notified
	 * to resources
	 */
	UNALLOC(200, R.string.empty), 
	
	/**
	 * Codes rise in lifecycle order. isComplete and notYetVisited compare them numerically, so a
	 * new status must be given a code that fits this order.
	 */
	NOTIFICATIONSENT(220, R.string.notificationSent),

	WAITINGACCEPTANCE(230, R.string.awaitingAccept),

	/**
	 * is allocated. In practice, may be in any non-complete state
	 * 
	 * tempSts is grey
	 */
	ALLOC(250, R.string.accepted),

	/**
	 * is enroute to customer. Only Session state with extra transitions in that
	 * a trackable transition can be used
	 * 
	 * tempSts is amber
	 */
	ENROUTE(300, R.string.enRoute) {
		@Override
		public boolean isTrackable() {
			return true;
		}
	},

	/**
	 * has status "arrived" in tempsts reached customers premises. At the
	 * Customer site. Only Session state with extra transition in that a
	 * trackable transition can be used
	 * 
	 * tempSts is arrived with logout of route and login of session
	 */

	ONSITE(400, R.string.onSite) {
		@Override
		public boolean isTrackable() {
			return true;
		}
	},

	/**
	 * tempSts = complete: Note this is actually in 'D'etailsreq in tempsts:
	 * system automatically moves to D so that can capture stuff like meter
	 * details etc
	 * 
	 * state, combined with success = 1 if we have completed all actions. Custemr
	 * has been seen - but any post-visit paper work may still be required.
	 * Special case, may also indicate ourn complete, but no customer seen;
	 * driving to next job. In this case there is no trackable transition out of
	 * it. Distinction between the two is represented by events with time 'now'
	 * as last item in sequence.
	 * 
	 * Also note that the tempsts Jar incorporates this as a single status.
	 * 
	 * tempSts is G for Complete
	 */
	VISITED(500, R.string.visited),

	/**
	 * has some final details requiring completion. This covers cases such as
	 * customer signature. Can be combined with custSignoffTime
	 * 
	 * tempsts is D for DetailsReq
	 */
	DETAILSREQ(600, R.string.complete),
	
	// Terminal states from here on

	/**
	 * completed. Post-visit requirements have been met
	 * 
	 * present/successful, tempSts = complete
	 */
	COMPLETE(800, R.string.complete);

	private final int statusCode;
	private final int statusTextId;

	SessionStatus(int status, int textId) {
		statusCode = status;
		statusTextId = textId;
	}

	public int getCode() {
		return statusCode;
	}

	/**
	 * The text is looked up from the current context on every call.
	 */
	public String getText() {
		return ApplicationContext.getContext().getString(statusTextId);
	}

	/**
	 * Only ENROUTE and ONSITE override this to return true.
	 */
	public boolean isTrackable() {
		return false;
	}

	/**
	 * True from 600 up, so DETAILSREQ and COMPLETE count as complete but VISITED (500) does not.
	 */
	public boolean isComplete() {
		return statusCode >= DETAILSREQ.statusCode;
	}

	/**
	 * Test if the session has not yet reached the visited state
	 */
	public boolean notYetVisited() {
		// True for codes below 500, which means UNALLOC through ONSITE.
		return statusCode < VISITED.statusCode;
	}

	@Override
	public String toString() {
		return String.valueOf(statusCode);
	}

	/**
	 * Only WAITINGACCEPTANCE is shown in red. Every other status is blue.
	 */
	public int getDisplayColor() {
		int colour;
		switch (this) {

		case WAITINGACCEPTANCE:
			colour = R.color.red;
			break;
		default:
			colour = R.color.blue;
			break;
		}
		return ApplicationContext.getContext().getResources()
				.getColor(colour);
	}

	// Get the status code enum for the specified number from the database
	public static SessionStatus getSessionStatus(int code) {
		for (SessionStatus status : values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		// A code stored in the database with no matching status, e.g. 700, throws.
		throw new MiderelRuntimeException(
				"BAD: Session Status code " + code + " not recognised in DB");
	}

	/**
	 * Collects the statuses whose isTrackable returns true, which are currently ENROUTE and
	 * ONSITE.
	 */
	public static EnumSet<SessionStatus> getTrackable() {
		EnumSet<SessionStatus> status = EnumSet
				.noneOf(SessionStatus.class);
		for (SessionStatus s : EnumSet.allOf(SessionStatus.class)) {
			if (s.isTrackable()) {
				status.add(s);
			}
		}
		return status;
	}
}
