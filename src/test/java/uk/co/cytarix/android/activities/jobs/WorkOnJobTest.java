package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.views.DateTimeButton;

/** Working on job 1005, where the seeded engineer lwong has arrived on site. */
@RunWith(RobolectricTestRunner.class)
public class WorkOnJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in and takes the job from the jobs list, as its menu passes it to the job's screens. */
    private static Intent jobFromList(Class<?> screen) throws Exception {
        AppTestSupport.logIn("lwong", "2468");
        JobsList list = Robolectric.buildActivity(JobsList.class).setup().get();
        for (int i = 0; i < 100 && list.getOtherActivityListAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        JobDisplayBean job = (JobDisplayBean) list.getOtherActivityListAdapter().getItem(0);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("job", job);
    }

    /** Sets the first time off as the time dialog would, then leaves the screen, which saves. */
    private static JobLabour labourWithTimeOff(String time) throws Exception {
        JobLabour labour = Robolectric.buildActivity(JobLabour.class, jobFromList(JobLabour.class)).setup().get();
        DateTimeButton off = labour.findViewById(R.id.offTime1);
        off.setDateText(LocalDate.now().toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
        off.setTimeText(time);
        labour.setFormChanged(true);
        labour.onBackPressed();
        for (int i = 0; i < 100 && !labour.isFinishing() && !ShadowAlertDialog.getShownDialogs().isEmpty()
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return labour;
    }

    private static SessionInfoTableBean savedVisit() {
        return SessionsTableBean.getInstance(1005, 1).getSessionInfo();
    }

    @Test
    public void labourTimesAreSavedForTheVisit() throws Exception {
        JobLabour labour = labourWithTimeOff("12:30");
        assertTrue(labour.isFinishing());
        assertEquals(new LocalTime(12, 30), savedVisit().getTimeOff1().toLocalTime());
        assertEquals(new LocalTime(8, 0), savedVisit().getTimeOn1().toLocalTime());
    }

    @Test
    public void timeOffBeforeTimeOnIsRefused() throws Exception {
        JobLabour labour = labourWithTimeOff("07:15");
        List<String> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            shown.add(message == null ? null : message.getText().toString());
        }
        assertTrue(shown.contains(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.jobLabourErrors)[0]));
        assertNull(savedVisit().getTimeOff1());
        assertFalse(labour.isFinishing());
    }
}
