/*
 * Checks the rules for timesheet activities: ActivityValidator for start and finish times and
 * submitted ranges, and OtherActivityController for overlap warnings and deletion. Every activity
 * is built by activity() with type 1 and status ENTERED on whole hours of one day. The last
 * submitted date is reset to yesterday before each test, so the messages that name that date stay
 * fixed relative to today.
 */
package uk.co.cytarix.android.activities.jobs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityValidatorTest {
    /**
     * JUnit creates one instance per test, so today stays the same for all the dates within a
     * test.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void lastSubmittedYesterday() {
        // Yesterday's date in yyyy-MM-dd form, followed by midnight, is the stored form of the
        // last submitted date.
        SettingsTableManager.setLastSubmittedDate(today.minusDays(1) + "T00:00:00.000");
    }

    private ActivityTableBean activity(LocalDate day, int fromHour, int toHour) {
        ActivityTableBean bean = new ActivityTableBean();
        bean.setActivityTypeID(1);
        // Start and end use the same day, so fromHour 9 with toHour 9 gives an activity of zero
        // length.
        bean.setStartDate(day.toLocalDateTime(new LocalTime(fromHour, 0)));
        bean.setEndDate(day.toLocalDateTime(new LocalTime(toHour, 0)));
        bean.setActivityStatus(OtherActivityStatus.ENTERED);
        return bean;
    }

    private static List<String> errors(ActivityTableBean bean) {
        ActivityValidator validator = new ActivityValidator(bean);
        // A passing validation is mapped to an empty list so that both outcomes compare as lists.
        // getError is read only after a failure.
        return validator.validate() ? Collections.<String>emptyList() : validator.getError();
    }

    /** Finish after start, a day after the last submitted one, and submitted times within one day of the activity. */
    @Test
    public void timesAndSubmittedRangesAreChecked() {
        assertEquals(Collections.emptyList(), errors(activity(today, 8, 17)));
        // A finish equal to the start is refused, so the finish must be strictly later.
        assertEquals(Arrays.asList("The finish time must be after the start time."), errors(activity(today, 9, 9)));
        // An activity on the last submitted day itself is refused. The message shows that date in
        // DASH_DISPLAY_FORMAT.
        assertEquals(Arrays.asList("The activity must be after the last submitted date (" + today.minusDays(1).toString(DateUtility.DASH_DISPLAY_FORMAT) + ")."),
                errors(activity(today.minusDays(1), 8, 17)));

        ActivityTableBean ranged = activity(today, 8, 17);
        ranged.setSubmitStartDate(today.toLocalDateTime(new LocalTime(8, 0)));
        // A submitted range from 8:00 to 8:00 two days later spans 48 hours, which is more than
        // one day.
        ranged.setSubmitEndDate(today.plusDays(2).toLocalDateTime(new LocalTime(8, 0)));
        assertEquals(Arrays.asList("An activity cannot last more than one day."), errors(ranged));
        // Ending at 7:00 the next day makes the span 23 hours, so the one-day rule passes, but the
        // range is still reported as outside the allowed range.
        ranged.setSubmitEndDate(today.plusDays(1).toLocalDateTime(new LocalTime(7, 0)));
        assertEquals(Arrays.asList("The time is outside the allowed range."), errors(ranged));
    }

    /** An activity over a stored one asks the user first; one that only touches it does not. */
    @Test
    public void anOverlapIsAWarningAndTouchingIsNot() {
        OtherActivityController controller = new OtherActivityController();
        // The 8-to-12 activity is stored so that the later checks have something to compare
        // against.
        assertTrue(controller.storeActivity(activity(today, 8, 12)));

        // An activity from 11 to 13 overlaps the stored one by an hour. The result is WARNINGS,
        // and the overlap message comes first.
        assertEquals(FormValidationStatus.WARNINGS, controller.activityFormOnlyValidation(activity(today, 11, 13)));
        assertTrue(controller.getMessages().get(0).startsWith("The activity overlaps another activity"));
        // An activity from 12 to 13 starts exactly where the stored one ends. It is CLEAN, so
        // touching end points do not count as an overlap.
        assertEquals(FormValidationStatus.CLEAN, controller.activityFormOnlyValidation(activity(today, 12, 13)));
    }

    /** Only an activity that is neither in progress nor submitted may be deleted from the timesheet. */
    @Test
    public void deletingNeedsAnUnsubmittedActivityNotInProgress() {
        OtherActivityController controller = new OtherActivityController();
        ActivityTableBean bean = activity(today, 8, 17);
        assertTrue(controller.okToDelete(bean));
        // Setting a last submitted date makes the activity submitted. The messages hold only the
        // latest refusal, one entry each time.
        bean.setLastSubmittedDate(today);
        assertFalse(controller.okToDelete(bean));
        assertEquals(Arrays.asList("A submitted activity cannot be deleted."), controller.getMessages());
        // With the activity both submitted and in progress, only the in-progress message is given,
        // so that check decides first.
        bean.setActivityStatus(OtherActivityStatus.INPROGRESS);
        assertFalse(controller.okToDelete(bean));
        assertEquals(Arrays.asList("An activity in progress cannot be deleted."), controller.getMessages());
    }
}
