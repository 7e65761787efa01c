/*
 * Lists the three timed syncs, each carrying its scheduling settings and supplying a refresh
 * period and a last run time, mostly read from SettingsTableManager. calculateNext adds the
 * refresh period in the schedule's unit to a base time, moves the result into working hours for
 * work-day-only schedules, pins fixed-time schedules to runTime, and never returns a time earlier
 * than now. getReRunFromNow skips these rules and adds reRunInterval minutes. A static map turns
 * name() strings carried in intents back into constants.
 */
package uk.co.cytarix.android.synchronization;

import java.util.EnumSet;
import java.util.HashMap;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.ReadablePeriod;

import uk.co.cytarix.android.activities.jobs.model.WorkingDay;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public enum SyncSchedule {
	/**
	 * FAST's rerun interval is the live sync interval read once when the enum loads, whereas
	 * getRefreshPeriod reads it on every call. Its last run date is always now, so the next run
	 * after the last run is now plus the interval in minutes.
	 */
	FAST(false, false, null, SyncUnit.MINUTES, SettingsTableManager.getLiveSyncInterval(), 73724891) {

		@Override
		public int	getRefreshPeriod(){
			return SettingsTableManager.getLiveSyncInterval();
		}

		@Override
		public LocalDateTime getLastRunDate() {
			return LocalDateTime.now();
		}
	},
	/**
	 * Daily fixed-time schedules pinned to 00:01, retried 60 minutes after a failure. The last
	 * argument is the alarm request code returned by getUniqueID.
	 */
	STOCK(false, true, new LocalTime(0, 1), SyncUnit.DAYS, 60, 73724892) {
		@Override
		public int getRefreshPeriod(){
			return SettingsTableManager.getStockSyncInterval();
		}

		@Override
		public LocalDateTime getLastRunDate() {
			return SettingsTableManager.getStock();
		}
	},
	LOOKUP(false, true, new LocalTime(0, 1), SyncUnit.DAYS, 60, 73724893) {
		@Override
		public int getRefreshPeriod(){
			return SettingsTableManager.getLookupSyncInterval();
		}

		@Override
		public LocalDateTime getLastRunDate() {
			return SettingsTableManager.getLookup();
		}
	};

	public enum SyncUnit {

		DAYS {

			@Override
			public ReadablePeriod multipliedBy(int scalar) {
				return Days.ONE.multipliedBy(scalar);
			}
		},
		MINUTES {

			@Override
			public ReadablePeriod multipliedBy(int scalar) {
				return Minutes.ONE.multipliedBy(scalar);
			}
		};

		public abstract ReadablePeriod multipliedBy(int scalar);
	}

	/**
	 * Filled by the static block after all constants are built; lookups use name(), not
	 * toString().
	 */
	private static final HashMap<String, SyncSchedule> lookup = new HashMap<String, SyncSchedule>();

	public boolean workDayOnly;
	public boolean fixedTime;
	public LocalTime runTime;
	public SyncUnit syncUnit;
	public int reRunInterval;
	private int uniqueID;

	// keep track of all constants by name for later fast lookup
	static {

		for (SyncSchedule sync : EnumSet.allOf(SyncSchedule.class)) {
			lookup.put(sync.name(), sync);
		}
	}

	SyncSchedule(boolean workDayOnly, boolean fixedTime, LocalTime runTime, SyncUnit syncUnit, int reRun, int uniqueID) {
		this.workDayOnly = workDayOnly;
		this.fixedTime = fixedTime;
		this.runTime = runTime;
		this.syncUnit = syncUnit;
		this.reRunInterval = reRun;
		this.uniqueID = uniqueID;
	}

	/**
	 * Returns null for a null or unknown name.
	 */
	public static SyncSchedule getSync(String name) {
		return lookup.get(name);
	}

	// can we run??
	public boolean syncCanRun() {
		// A refresh period of zero or less means the schedule is switched off.
		return getRefreshPeriod() > 0;
	}

	// to be used to run an alarm for a sync after the last run
	public LocalDateTime getNextRunTimeAfterLastRun() {
		return calculateNext(getLastRunDate());
	}

	// to be used to schedule an alarm to run a schedule sync		
	public LocalDateTime getNextScheduleRunTimeFromNow() {
		return calculateNext(LocalDateTime.now());
	}

	/**
	 * reRunInterval is always taken as minutes, whatever syncUnit the schedule uses.
	 */
	public LocalDateTime getReRunFromNow() {
		return LocalDateTime.now().plusMinutes(reRunInterval);
	}

	// work out the next run time
	private LocalDateTime calculateNext(LocalDateTime previousDate) {
		LocalDateTime now;
		LocalDateTime next;
		LocalDate nextDate;
		WorkingDay	wDay;

		now = LocalDateTime.now();
		// Example: a STOCK run at 14:30 with a period of 1 gives 14:30 the following day, which
		// the fixed-time step then turns into 00:01 of that day.
		next = previousDate.plus(new Period(syncUnit.multipliedBy(getRefreshPeriod())));

		// are we blocked during hours not worked?
		if (this.workDayOnly) {
			wDay = WorkingDay.getWorkingDay(next.toLocalDate());
			// calculate the next working period
			//are we in work yet?
			if ( ! wDay.isInWorkingDay(next.toLocalTime())){
				// Before the start of the working day, next moves to that day's start; after it
				// ends, next moves to the start of the next working day.
				if ( wDay.isBeforeStartOfWorkingDay(next.toLocalTime()) ){
					next = next.withFields(wDay.getStart());
				} else {
					nextDate = WorkingDay.getNextWorkingDay(next.toLocalDate());
					next = nextDate.toLocalDateTime(WorkingDay.getWorkingDay(nextDate).getStart());
				}
			}

		}

		// is this a time fixed sync??
		if (this.fixedTime) {
			// Only the time fields are replaced and the date is kept; this runs after the
			// working-hours step, so a fixed time overrides that adjustment.
			next = next.withFields(runTime);
		}

		// the previous run time was really long ago
		if (next.isBefore(now)) {
			next = LocalDateTime.now();
		}

		return next;
	}

	public abstract int getRefreshPeriod();

	public abstract LocalDateTime getLastRunDate();

	public int getUniqueID(){
		return this.uniqueID;
	}

	@Override
	public String toString(){
		// Gives the package-qualified name plus "_SYNC", for example
		// "uk.co.cytarix.android.synchronization.STOCK_SYNC", which getSync does not accept.
		return "uk.co.cytarix.android.synchronization." + this.name() + "_SYNC";
	}
	


}
