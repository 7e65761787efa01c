/*
 * Stand-in for the back-office SOAP server (which no registry serves): login, version, error log,
 * lookup and settings, activity, timesheet and position web methods.
 */
package backoffice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer.Call;
import backoffice.BackOfficeServer.Method;

final class AccountMethods {

	/** Activity states as the client numbers them. */
	private static final long ENTERED = 100, IN_PROGRESS = 300, ENDED = 700;

	private AccountMethods() {
	}

	static void register(Map<String, Method> m) {
		m.put("CompanyListGet", c -> c.result(c.store.rows("Companies")));
		m.put("IsRunning", c -> c.result(true));
		m.put("CheckVersion", c -> {
			long client = version(c.s("VersionMajor"), c.s("VersionMinor"), c.s("VersionBuild"), c.s("VersionRevision"));
			c.result(client >= version(Store.str(c.store.versions.get("Minimum")).split("\\.")));
			c.out.put("UpdatedClientAvailable", client < version(Store.str(c.store.versions.get("Latest")).split("\\.")));
		});
		m.put("Authenticate", c -> {
			int result;
			if (c.store.one("Companies", "CompanyID", c.s("CompanyID")) == null) {
				result = 6;
			} else if (c.engineer == null || !Store.eq(c.engineer.get("Password"), c.s("Password"))) {
				result = 2;
			} else {
				result = Store.flag(c.engineer.get("Disabled")) ? 3 : Store.flag(c.engineer.get("PasswordExpired")) ? 8 : 1;
			}
			c.result(result);
			c.out.put("ReturnMessage", "0");
		});
		m.put("ChangePassword", c -> {
			boolean ok = c.engineer != null && Store.eq(c.engineer.get("Password"), c.s("Password")) && c.s("NewPassword") != null
					&& !c.s("NewPassword").isEmpty();
			if (ok) {
				c.engineer.put("Password", c.s("NewPassword"));
				c.engineer.put("PasswordExpired", false);
			}
			c.result(ok);
			c.out.put("ReturnMessage", ok ? "Password changed" : "User name or password not recognised");
		});
		m.put("LogError", c -> {
			c.store.rows("ErrorLog").add(new LinkedHashMap<String, Object>(c.in));
			c.result(true);
		});
		m.put("LookupDataGet", c -> {
			c.out.putAll(c.store.lookups);
			c.out.putAll(c.store.settings);
			c.out.put("EmployeeID", c.me());
			c.out.put("EngineerName", c.engineer.get("Employee"));
			c.out.put("StoreID", c.engineer.get("StoreID"));
			if (c.engineer.get("LastSubmittedDate") != null) {
				c.out.put("LastSubmittedDate", c.engineer.get("LastSubmittedDate"));
			}
		});
		m.put("Activities", c -> c.out.put("Activities", c.store.where("Activities", "EmployeeID", c.me())));
		m.put("ActivityAdd", c -> {
			Map<String, Object> a = c.store.add("Activities", Store.row("LineID", c.store.next("Activities", "LineID"), "EmployeeID", c.me(),
					"Status", ENTERED, "RecordModified", ""));
			activityResult(c, fill(c, a));
		});
		m.put("ActivityModify", c -> activityResult(c, fill(c, activity(c))));
		m.put("ActivityStart", c -> activityResult(c, status(fill(c, activity(c)), IN_PROGRESS)));
		m.put("ActivityFinish", c -> activityResult(c, status(fill(c, activity(c)), ENDED)));
		m.put("ActivityCancelStart", c -> activityResult(c, status(activity(c), ENTERED)));
		m.put("ActivityDelete", c -> {
			Map<String, Object> a = activity(c);
			c.store.rows("Activities").remove(a);
			activityResult(c, a);
		});
		m.put("TimesheetSubmit", c -> {
			boolean ok = true;
			List<Map<String, Object>> activityResults = new ArrayList<>();
			for (Map<String, Object> r : c.table("Activities")) {
				Map<String, Object> a = c.store.one("Activities", "LineID", r.get("LineID"), "EmployeeID", c.me());
				ok &= a != null;
				if (a != null) {
					a.put("SubmitStartDate", r.get("SubmitStartDate"));
					a.put("SubmitEndDate", r.get("SubmitEndDate"));
					a.put("LastSubmittedDate", c.s("SubmitDate"));
					c.store.touch(a);
				}
				activityResults.add(Store.row("ActivityID", r.get("ActivityID"), "LineID", r.get("LineID"), "ResultMessage",
						a == null ? "Activity " + r.get("LineID") + " is not known" : "Submitted"));
			}
			List<Map<String, Object>> jobResults = new ArrayList<>();
			for (Map<String, Object> r : c.table("Jobs")) {
				Map<String, Object> s = c.store.one("Sessions", "JobID", r.get("JobID"), "SessionID", r.get("SessionID"), "EmployeeID", c.me());
				ok &= s != null;
				if (s != null) {
					s.put("TravelTime2Actual", r.get("TravelTime2Actual"));
					s.put("SubmittedDate", c.s("SubmitDate"));
				}
				jobResults.add(Store.row("JobID", r.get("JobID"), "SessionID", r.get("SessionID"), "ResultMessage",
						s == null ? "Visit " + r.get("JobID") + "/" + r.get("SessionID") + " is not known" : "Submitted"));
			}
			if (ok) {
				c.engineer.put("LastSubmittedDate", c.s("SubmitDate"));
			}
			c.out.put("JobResults", jobResults);
			c.out.put("ActivityResults", activityResults);
			c.out.put("ReturnMessage", ok ? "" : "Timesheet not submitted");
			c.result(ok);
		});
		m.put("UpdatePositionHistory", c -> {
			for (Map<String, Object> p : c.table("Positions")) {
				p.put("EmployeeID", c.me());
				c.store.rows("PositionHistory").add(p);
			}
			c.result(true);
		});
	}

	private static long version(String... parts) {
		long v = 0;
		for (int i = 0; i < 4; i++) {
			v = v * 100000 + (i < parts.length ? Store.num(parts[i]) : 0);
		}
		return v;
	}

	private static Map<String, Object> activity(Call c) {
		return c.store.one("Activities", "LineID", c.s("LineID"), "EmployeeID", c.me());
	}

	private static Map<String, Object> fill(Call c, Map<String, Object> a) {
		if (a != null) {
			for (String name : new String[] { "StartDate", "EndDate", "Notes" }) {
				a.put(name, c.s(name));
			}
			a.put("ActivityTypeID", c.n("ActivityTypeID"));
		}
		return a;
	}

	private static Map<String, Object> status(Map<String, Object> a, long status) {
		if (a != null) {
			a.put("Status", status);
		}
		return a;
	}

	private static void activityResult(Call c, Map<String, Object> a) {
		c.store.touch(a);
		c.result(a != null);
		c.out.put("LineID", a == null ? c.n("LineID") : a.get("LineID"));
		c.out.put("ReturnMessage", a == null ? "Activity " + c.s("LineID") + " is not known" : "");
	}
}
