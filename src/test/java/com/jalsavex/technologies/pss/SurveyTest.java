/*
 * Follows a logged-in user from the site list in MainActivity to Survey, then to the distance
 * check that gates Task_List. From there the ticked tasks go to the API server, and
 * Task_Completion offers its exits. Tests place a simulated GPS fix a set distance north of the
 * site. They then inspect the map stub's recorded markers, the started intents, the latest alert
 * dialog and what the server kept.
 */
package com.jalsavex.technologies.pss;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Survey, Task_List and Task_Completion. */
public class SurveyTest extends ScreenTest {

    /** Opens the user's only pending site; the device reports a fix that many metres north of it. */
    private static Survey surveyAt(String email, String password, double metresNorth) throws Exception {
        // Location permissions are granted before any screen is created, so permission checks made
        // during creation already pass.
        login(email, password);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(MainActivity.class, null);
        RecyclerView list = MainTest.listed(main, R.id.mainrecylerview, 1);
        // Clicking the row starts Survey with the site's extras, which are reused below to open
        // Survey directly and to place the fix.
        list.getChildAt(0).performClick();
        Intent site = nextStarted();
        Survey survey = open(Survey.class, site);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is about 111,195 m on a sphere of mean Earth radius, so 10 m
        // north adds 10 / 111195 ≈ 0.00009 degrees while longitude stays the site's.
        fix.setLatitude(Double.parseDouble(site.getStringExtra("bank_latitude")) + metresNorth / 111195.0);
        fix.setLongitude(Double.parseDouble(site.getStringExtra("banklogitude")));
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the simulated fix to listeners on the main looper before the test clicks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        return survey;
    }

    @Test
    public void startSurveyNearTheSiteOpensTaskList() throws Exception {
        Survey survey = surveyAt("ravi@example.com", "ravi123", 10);
        // The map stub records markers instead of drawing them, so the site marker's latitude and
        // title can be read back exactly.
        assertEquals(18.933, survey.mMap.markers.get(0).getPosition().latitude, 0);
        assertEquals("Union Bank Fort", survey.mMap.markers.get(0).getTitle());
        // At 10 m the distance check passes, and the started Task_List carries the site's location
        // id.
        survey.findViewById(R.id.btnstarsurvey).performClick();
        Intent tasks = nextStarted();
        assertEquals(Task_List.class.getName(), tasks.getComponent().getClassName());
        assertEquals("201", tasks.getStringExtra("banklocation_id"));
    }

    @Test
    public void startSurveyFarFromTheSiteRefuses() throws Exception {
        // At 45 m the check fails, so the accepted radius lies between these two distances; Survey
        // shows an alert and starts nothing.
        Survey survey = surveyAt("ravi@example.com", "ravi123", 45);
        survey.findViewById(R.id.btnstarsurvey).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You Are Not In Desire Location ", shadowOf(alert).getMessage().toString());
        assertNull(nextStarted());
    }

    @Test
    public void surveyWithoutSiteCoordinatesOpensAndRefusesToStart() throws Exception {
        Constants.setLatLng(new LatLng(18.933, 72.835));
        // With no extras at all, Survey still opens instead of finishing.
        assertFalse(open(Survey.class, null).isFinishing());
        // An empty longitude gives no usable site coordinates, and starting is refused with the
        // same alert as for a distant site.
        Survey survey = open(Survey.class, new Intent().putExtra("bank_latitude", "18.933").putExtra("banklogitude", ""));
        survey.findViewById(R.id.btnstarsurvey).performClick();
        assertEquals("You Are Not In Desire Location ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted());
    }

    @Test
    public void taskListSubmitsTheTickedTasks() throws Exception {
        Survey survey = surveyAt("meera@example.com", "meera123", 10);
        survey.findViewById(R.id.btnstarsurvey).performClick();
        final Task_List taskList = open(Task_List.class, nextStarted());
        final ListView list = (ListView) taskList.findViewById(R.id.task_listview);
        // Tasks load asynchronously from the server; the test waits for both before ticking the
        // second.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Check generator", list.getAdapter().getItem(1));
        // Only row 1 is checked, so the submission's tasks array should hold just that task's id.
        list.setItemChecked(1, true);
        taskList.findViewById(R.id.btn_task_submit).performClick();
        waitFor(() -> taskList.isFinishing());
        Intent done = nextStarted();
        assertEquals(Task_Completion.class.getName(), done.getComponent().getClassName());
        assertEquals("301", done.getStringExtra("location_id"));
        assertEquals("10", done.getStringExtra("site_id"));
        JSONObject sent = ApiServer.submissions.get(ApiServer.submissions.size() - 1);
        // The server recorded the ticked task's id as a one-element array of strings.
        assertEquals("[\"7\"]", sent.getJSONArray("tasks").toString());
        // The latitude sent is the simulated fix near this user's site, compared to within 0.001
        // degrees.
        assertEquals(28.6315, sent.getDouble("latitude"), 0.001);
        // The server now counts the site as surveyed for the rest of the run, so this user has no
        // pending site left and MainActivity shows its empty-list text.
        final MainActivity main = open(MainActivity.class, null);
        waitFor(() -> main.findViewById(R.id.txt_no_data_availible_main).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void completionFinishesToMainAndReportsToPicturePost() throws Exception {
        Intent intent = new Intent().putExtra("token", "t").putExtra("site_id", "8").putExtra("location_id", "201");
        Task_Completion completion = open(Task_Completion.class, intent);
        // Back is ignored on this screen, so the activity stays open.
        completion.onBackPressed();
        assertFalse(completion.isFinishing());
        // The report button forwards the location id to Picture_Post.
        completion.findViewById(R.id.finishreport).performClick();
        Intent report = nextStarted();
        assertEquals(Picture_Post.class.getName(), report.getComponent().getClassName());
        assertEquals("201", report.getStringExtra("location_id"));
        completion.findViewById(R.id.btnfinish).performClick();
        // The finish button's result comes after background work, so the test waits until some
        // activity is queued, without removing it, and then checks that it is MainActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
