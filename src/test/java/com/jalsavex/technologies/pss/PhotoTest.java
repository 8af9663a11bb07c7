/*
 * Exercises the photo flows by acting as the camera: the test writes or returns the image itself
 * and delivers the activity result through Robolectric. reportWithPhoto takes a Picture_Post
 * report up to the moment of sending. The tests then check what ApiServer stored and what the
 * screen shows. The Submit test instead returns a thumbnail in the capture result's data extra.
 */
package com.jalsavex.technologies.pss;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Picture_Post's report and Submit's photo; the test plays the camera. */
public class PhotoTest extends ScreenTest {

    /**
     * Logs in, opens Picture_Post for location 101, and answers its capture request by writing a
     * 1000 by 800 PNG to the EXTRA_OUTPUT path. The result intent is null because the photo is
     * already in that file.
     */
    private static Picture_Post reportWithPhoto(String description) throws Exception {
        Session session = login("asha@example.com", "asha123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent().putExtra("token", session.gettoken()).putExtra("site_id", "7")
                .putExtra("attendance_id", session.getattendence_id()).putExtra("location_id", "101");
        final Picture_Post post = open(Picture_Post.class, intent);
        post.findViewById(R.id.btnimage).performClick();
        Intent capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(post).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        // Waits for the preview to show and the image field to be filled before typing the
        // description.
        waitFor(() -> post.findViewById(R.id.ivbank).getVisibility() == View.VISIBLE && !post.image.isEmpty());
        ((EditText) post.findViewById(R.id.edt_description_picture_post)).setText(description);
        // Tapped twice on purpose; the report test later checks that only one report reached the
        // server.
        tap(post.findViewById(R.id.btnnext));
        tap(post.findViewById(R.id.btnnext));
        return post;
    }

    /** A finger's tap, which unlike performClick is refused by a view that is not clickable. */
    private static void tap(View view) {
        // obtain takes down time, event time, action, x, y and meta state. A down followed by an
        // up at (1,1) inside the view is a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click is handled after ACTION_UP through the main looper, so the looper must run
        // before the handler has fired.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportPostsTheResizedPhotoAndReturnsToMain() throws Exception {
        final int before = ApiServer.reports.size();
        reportWithPhoto("ATM screen broken");
        waitFor(() -> ApiServer.reports.size() > before);
        JSONObject report = ApiServer.reports.get(before);
        assertEquals("ATM screen broken", report.getString("text"));
        // The 1000 by 800 photo arrives halved, at 500 by 400, keeping its 5:4 shape.
        assertEquals(500, report.getInt("width"));
        assertEquals(400, report.getInt("height"));
        assertEquals("101", report.getString("clientLocationID"));
        // The return to MainActivity comes after the asynchronous post, so the test waits for a
        // started activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Still exactly one more than before, so the second tap did not send another report.
        assertEquals(before + 1, ApiServer.reports.size());
    }

    @Test
    public void reportWithoutDescriptionShowsTheServersMessage() throws Exception {
        final int before = ApiServer.reports.size();
        Picture_Post post = reportWithPhoto("");
        // With an empty description the server's refusal is shown as a toast. No report is stored,
        // and the screen stays open with its next button visible.
        waitFor(() -> "Please describe the problem".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ApiServer.reports.size());
        assertFalse(post.isFinishing());
        assertEquals(View.VISIBLE, post.findViewById(R.id.btnnext).getVisibility());
    }

    @Test
    public void submitPreviewsTheCameraThumbnailAndKeepsItEncoded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Submit submit = open(Submit.class, null);
        submit.findViewById(R.id.btnsubmit_img).performClick();
        Intent capture = shadowOf(submit).getNextStartedActivityForResult().intent;
        // A cancelled capture must leave the button visible for another try.
        shadowOf(submit).receiveResult(capture, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, submit.findViewById(R.id.btnsubmit_img).getVisibility());
        submit.findViewById(R.id.btnsubmit_img).performClick();
        capture = shadowOf(submit).getNextStartedActivityForResult().intent;
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The thumbnail comes back in the data extra, with no output file.
        shadowOf(submit).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        ImageView preview = (ImageView) submit.findViewById(R.id.iv_submit_img);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // assertSame shows that the preview displays the very bitmap returned, not a copy.
        assertSame(thumbnail, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        byte[] png = Base64.decode(submit.image, Base64.DEFAULT);
        // A decoded width of 160 shows that image holds the thumbnail at its own size, unlike the
        // report's halved photo.
        assertEquals(160, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }
}
