package uk.co.cytarix.android.activities.general;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.cytarix.android.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void knownEngineerReachesTheMainMenu() throws Exception {
        Activity next = AppTestSupport.logIn("jsmith", "1234");
        assertEquals(MainMenu.class, next.getClass());
    }
}
