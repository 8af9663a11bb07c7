/*
 * Drives MainActivity and Assigned_Location against the ApiServer stub. Each test logs a user in,
 * opens a screen with or without extras, then waits for the asynchronous request to change the
 * views. asha has two sites and nadia none, so the same checks cover both the filled list and the
 * no-data text. Clicks are checked through the next started intent and, where it matters, by
 * opening that intent as the next screen.
 */
package com.jalsavex.technologies.pss;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: home list, location feed, logout, other screens; and Assigned_Location. */
public class MainTest extends ScreenTest {

    /**
     * Waits until the adapter exists and reports count rows. It then measures and lays the list
     * out at 480 by 800, so getChildAt returns real row views that can be clicked.
     */
    static <T extends android.app.Activity> RecyclerView listed(T screen, int list, final int count) throws Exception {
        final RecyclerView recyclerView = (RecyclerView) screen.findViewById(list);
        waitFor(() -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == count);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView;
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListShowsPendingSitesAndOpensSurvey() throws Exception {
        login("asha@example.com", "asha123");
        MainActivity main = open(MainActivity.class, null);
        // asha's two sites must be listed before the second row can be read.
        RecyclerView list = listed(main, R.id.mainrecylerview, 2);
        View second = list.getChildAt(1);
        assertEquals("City Bank Indiranagar", ((TextView) second.findViewById(R.id.txtbankname)).getText().toString());
        second.performClick();
        Intent survey = nextStarted();
        assertEquals(Survey.class.getName(), survey.getComponent().getClassName());
        // The row's location id and latitude travel as text. The home list sets no check extra,
        // unlike Assigned_Location, whose check of 1 hides the same button in the test below.
        assertEquals("102", survey.getStringExtra("banklocation_id"));
        assertEquals("12.978400", survey.getStringExtra("bank_latitude"));
        assertFalse(survey.hasExtra("check"));
        Survey screen = open(Survey.class, survey);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnstarsurvey).getVisibility());
        assertEquals("CB102", text(screen, R.id.txt_bank_code));
    }

    @Test
    public void homeListShowsNoDataText() throws Exception {
        login("nadia@example.com", "nadia123");
        final MainActivity main = open(MainActivity.class, null);
        waitFor(() -> main.findViewById(R.id.txt_no_data_availible_main).getVisibility() == View.VISIBLE);
    }

    /**
     * Collects MessageEvents posted to the default EventBus. The class and method are public and
     * the method carries Subscribe so EventBus can find it.
     */
    public static class Subscriber {
        final List<MainActivity.MessageEvent> events = new ArrayList<>();

        @Subscribe
        public void on(MainActivity.MessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void locationFixReachesEveryListener() throws Exception {
        Session session = login("asha@example.com", "asha123");
        // Granted before the screen opens, so onCreate starts GPS updates directly instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open(MainActivity.class, null);
        final List<LatLng> heard = new ArrayList<>();
        // Registered on a throwaway instance; because the callback field is static, the started
        // screen still calls it.
        new MainActivity().RegisterCAllback(heard::add);
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        // The shadow LocationManager hands the fix to its registered listeners, and idling the
        // main looper lets queued work run before the asserts.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Unregistered before asserting, so a failing assert cannot leave the subscriber on the
        // shared bus for later tests.
        EventBus.getDefault().unregister(subscriber);
        assertEquals(12.5, Constants.getLatLng().latitude, 0);
        assertEquals(77.25, heard.get(0).longitude, 0);
        assertEquals(12.5, subscriber.events.get(0).lat, 0);
        assertEquals(77.25, subscriber.events.get(0).logt, 0);
        // The live-track post is asynchronous, so the test waits for a stored position whose
        // latitude is the text "12.5", as String.valueOf writes it.
        waitFor(() -> lastPosition().optString("latitude").equals("12.5"));
        assertEquals(session.getattendence_id(), lastPosition().getString("attendance_id"));
    }

    private static JSONObject lastPosition() {
        // Returns an empty object when nothing was posted, so optString yields "" and waitFor
        // keeps polling.
        return ApiServer.positions.isEmpty() ? new JSONObject() : ApiServer.positions.get(ApiServer.positions.size() - 1);
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        Session session = login("asha@example.com", "asha123");
        // Built before logout so it carries the token that the logout then invalidates. The later
        // opens show both screens getting the server's refusal for it.
        Intent revoked = new Intent().putExtra("site_id", "7").putExtra("token", session.gettoken());
        final MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn_logout).performClick();
        waitFor(() -> main.isFinishing());
        assertFalse(session.loggedin());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        open(MainActivity.class, revoked);
        waitFor(() -> "Invalid user or token".equals(ShadowToast.getTextOfLatestToast()));
        // Counting toasts first makes the second wait need a new toast, not the one MainActivity
        // already showed.
        final int shown = ShadowToast.shownToastCount();
        open(Assigned_Location.class, revoked);
        waitFor(() -> ShadowToast.shownToastCount() > shown && "Invalid user or token".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buttonsOpenTheOtherScreens() throws Exception {
        login("asha@example.com", "asha123");
        MainActivity main = open(MainActivity.class, null);
        int[] buttons = {R.id.btn_assigned_location, R.id.btn_add_bank_detail, R.id.btn_submit, R.id.btn_coming_soon};
        Class<?>[] screens = {Assigned_Location.class, Add_Bank_Detail.class, Submit.class, Coming_Soon.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every screen receives the user id "7" under site_id, taken from the identity the
            // home screen loaded.
            assertEquals("7", next.getStringExtra("site_id"));
            // Opening each target with the forwarded intent checks that these extras alone are
            // enough for it not to finish at once.
            assertFalse(open((Class<? extends android.app.Activity>) screens[i], next).isFinishing());
        }
    }

    @Test
    public void assignedLocationListsEverySiteViewOnly() throws Exception {
        login("asha@example.com", "asha123");
        Assigned_Location assigned = open(Assigned_Location.class, null);
        RecyclerView list = listed(assigned, R.id.assignrecylerview, 2);
        list.getChildAt(0).performClick();
        Intent intent = nextStarted();
        // Assigned_Location marks its Survey intent with check 1, and the survey screen then hides
        // both the start and skip buttons.
        assertEquals(1, intent.getIntExtra("check", 0));
        Survey survey = open(Survey.class, intent);
        assertEquals(View.GONE, survey.findViewById(R.id.btnstarsurvey).getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.btnskip).getVisibility());
        assertEquals("City Bank MG Road", text(survey, R.id.txt_bank_name));
    }

    @Test
    public void assignedLocationShowsNoDataText() throws Exception {
        login("nadia@example.com", "nadia123");
        final Assigned_Location assigned = open(Assigned_Location.class, null);
        waitFor(() -> assigned.findViewById(R.id.txt_no_data_availible_assign).getVisibility() == View.VISIBLE);
    }
}
