package uk.co.cytarix.android.activities.jobs.model;

/**
 * Two on/off pairs plus the travel legs; ALL is not a slot itself.
 */
public enum TimeType {
	ON1,
	OFF1,
	ON2,
	OFF2,
	TRAVEL_TO,
	TRAVEL_FROM,
	ALL; 				// For use with getting all times in a work day
}
