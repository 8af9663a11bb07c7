/*
 * Shows a full-screen shimmer splash, then after 3 s opens MainActivity with the stored identity
 * when Session reports a login, or Login otherwise, and finishes itself either way. It also
 * registers itself with MainActivity as a CurrentLocation listener through a static field; its
 * updatelocation does nothing.
 */
package com.jalsavex.technologies.pss;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class SplashScreen extends AppCompatActivity implements MainActivity.CurrentLocation {
    /**
     * Static, so it holds this activity instance from the moment onCreate assigns it.
     */
    private static MainActivity.CurrentLocation currentLocation;
    ShimmerTextView shimmerTextView;
    private final int SPLASH_SCREEN_LENTGH = 3000;//3 Second
    Shimmer shimmer;
    String token, site_id, attendance_id, user_name, user_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();
        currentLocation = this;
        setContentView(R.layout.activity_splash_screen);
        shimmerTextView = findViewById(R.id.shimmer_tv);
        shimmer = new Shimmer();
        shimmer.start(shimmerTextView);
        shimmer.setRepeatCount(10).setDuration(1300).setStartDelay(200)
                .setDirection(Shimmer.ANIMATION_DIRECTION_RTL).setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Handler() with no arguments binds to this thread's Looper, so run() executes on the UI
        // thread after SPLASH_SCREEN_LENTGH milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the splash has finished it, and then nothing opens.
                if (isFinishing()) {
                    return;
                }
                // Passes this splash to RegisterCAllback on a newly constructed MainActivity
                // object, not on a running activity.
                new MainActivity().RegisterCAllback(currentLocation);

                Session session = new Session(getApplicationContext());
                if (session.loggedin() ) {
                    // site_id carries the stored customer_id; Picture_Post reads it back under the
                    // same key.
                    site_id = session.getcustomer_id();
                    token = session.gettoken();
                    user_email = session.getcustomer_email();
                    user_name = session.getcustomer_name();
                    attendance_id = session.getattendence_id();
                    Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                    mainIntent.putExtra("token", token);
                    mainIntent.putExtra("site_id", site_id);
                    mainIntent.putExtra("user_email", user_email);
                    mainIntent.putExtra("attendance_id", attendance_id);
                    mainIntent.putExtra("user_name", user_name);
                    startActivity(mainIntent);
                    // finish() removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                } else {

                    // Login gets no extras.
                    Intent intent = new Intent(getBaseContext(), Login.class);
                    startActivity(intent);
                    finish();
                }
           }

        }, SPLASH_SCREEN_LENTGH);



    }

    private void hideSystemUI() {

        // IMMERSIVE with HIDE_NAVIGATION keeps both bars hidden until the user swipes from a
        // screen edge; it runs before setContentView, on the window's decor view.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE

                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);


    }

    /**
     * Required by MainActivity.CurrentLocation; location updates are ignored here.
     */
    @Override
    public void updatelocation(LatLng latLng) {

    }
}
