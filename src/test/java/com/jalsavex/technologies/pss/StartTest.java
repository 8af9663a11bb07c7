/*
 * Checks the start-up path. The splash screen picks Login or MainActivity from the stored Session.
 * Session has fallback values and a logout that clears them, and Login's button talks to the API
 * server. Each test builds screens with Robolectric, pumps the main looper, and reads the started
 * intent or latest toast to see where control went.
 */
package com.jalsavex.technologies.pss;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, Session and Login. */
public class StartTest extends ScreenTest {

    private static Intent afterSplash() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Moves the main looper's clock on by 3 seconds so that delayed work the splash posted
        // within that time runs and starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return nextStarted();
    }

    @Test
    public void splashOpensLoginWhenLoggedOut() {
        // No login has happened in this test, so with an empty Session the splash goes to Login.
        assertEquals(Login.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void splashOpensMainWithTheStoredSession() throws Exception {
        Session session = login("asha@example.com", "asha123");
        Intent next = afterSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // These expected values are the server's seed data for this user, forwarded by the splash
        // from what login stored in Session.
        assertEquals("7", next.getStringExtra("site_id"));
        assertEquals(session.gettoken(), next.getStringExtra("token"));
        assertEquals("Asha Rao", next.getStringExtra("user_name"));
        assertEquals("asha@example.com", next.getStringExtra("user_email"));
        assertEquals(session.getattendence_id(), next.getStringExtra("attendance_id"));
    }

    @Test
    public void sessionFallsBackWhenEmptyAndLogoutClearsIt() throws Exception {
        Session session = new Session(RuntimeEnvironment.getApplication());
        assertFalse(session.loggedin());
        // An empty Session gives the string "false" for ids and token and fixed placeholder names,
        // never null.
        assertEquals("false", session.gettoken());
        assertEquals("false", session.getcustomer_id());
        assertEquals("NO Name", session.getcustomer_name());
        assertEquals("NO Email", session.getcustomer_email());
        assertEquals("false", session.getattendence_id());
        // After a login and logout through a second Session object, the first one still reads as
        // logged out with the fallback token.
        login("asha@example.com", "asha123").logout();
        assertFalse(session.loggedin());
        assertEquals("false", session.gettoken());
    }

    private static Login typeLogin(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // The click only sends the request; callers must pump the looper to see its outcome.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensMain() throws Exception {
        final Login login = typeLogin("ravi@example.com", "ravi123");
        // Login finishes itself once the server accepts, so finishing marks the end of the
        // asynchronous login.
        waitFor(() -> login.isFinishing());
        Session session = new Session(RuntimeEnvironment.getApplication());
        assertTrue(session.loggedin());
        assertEquals("Ravi Kumar", session.getcustomer_name());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8", next.getStringExtra("site_id"));
        assertEquals(session.gettoken(), next.getStringExtra("token"));
        assertEquals(session.getattendence_id(), next.getStringExtra("attendance_id"));
        assertEquals("ravi@example.com", next.getStringExtra("user_email"));
        assertEquals("Ravi Kumar", next.getStringExtra("user_name"));
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        final Login login = typeLogin("ravi@example.com", "wrong");
        // The toast shows the message of the server's code -1 reply unchanged.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new Session(RuntimeEnvironment.getApplication()).loggedin());
        // A refused login leaves the screen open and stores nothing in Session.
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        typeLogin("ravi@example.com", "");
        // The empty-field check runs before any request, so the toast is there straight after the
        // click, with no waiting.
        assertEquals("Enter Email And Password", ShadowToast.getTextOfLatestToast());
        // Sleeping and idling give a request, had one been sent, time to come back; no started
        // screen and a single toast show that none was.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
