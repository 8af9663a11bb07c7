/*
 * Base for the Robolectric screen tests. Before each test it makes sure the local API server is
 * up. Its helpers cover the usual chain of steps: log a user in through MainActivity.post and
 * store the reply in Session, then open a screen with an intent. After acting on the screen's
 * views, a test pumps the main looper until the asynchronous result arrives and reads the next
 * activity the app started.
 */
package com.jalsavex.technologies.pss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Callable;

import okhttp3.FormBody;

import org.json.JSONObject;

import apistub.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stand-in and gives the screen tests their shared steps. robolectric.properties
 * makes Google Play services present on the device through PlayServicesPresent, for every test,
 * so that all share one sandbox and one API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Every availability check answers SUCCESS, whatever context is passed, so code that asks for
     * Play services goes on as if they were installed.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void startApi() throws Exception {
        // ApiServer.start returns at once when a server already runs, so one server and its
        // recorded lists live across all tests of the run.
        ApiServer.start();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks and the API do their work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling plus a 20 ms sleep, about 10 seconds, because background work
        // finishes on other threads and posts back to the main looper.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked again after the loop so that a condition that never held fails the test instead
        // of passing quietly.
        assertTrue("condition not reached", condition.call());
    }

    static Intent nextStarted() {
        // Removes the intent it returns, so repeated calls walk through the started activities and
        // give null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in against the API stand-in the way Login does, and keeps the user in Session. */
    static Session login(String email, String password) throws Exception {
        // getJSONObject throws when the reply has no data object, as for a refused login, so this
        // helper only suits valid credentials.
        JSONObject data = MainActivity.post(Constants.apiLogin, new FormBody.Builder()
                .add("email", email).add("password", password).build()).getJSONObject("data");
        Session session = new Session(RuntimeEnvironment.getApplication());
        // Storing the reply in the application's Session lets screens opened afterwards see a
        // logged-in user.
        session.setLoggedin(true, data.getString("user_id"), data.getString("apiAuthToken"), data.getString("name"),
                data.getString("email"), data.getString("attendance_id"));
        return session;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // and onCreate's work has run before the test touches it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
