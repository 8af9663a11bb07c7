/*
 * Shows the end-of-task screen with a finish button and a report button. Finish hides both
 * buttons, plays the Lottie animation and starts toRun, which after its sleep opens MainActivity
 * in a fresh task carrying the session extras. Report opens Picture_Post with the same extras plus
 * location_id and leaves this screen in place.
 */
package com.jalsavex.technologies.pss;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

public class Task_Completion extends AppCompatActivity {
    LottieAnimationView finishlottie;
    Button btnfinish,btnreport;
    /**
     * Read from the intent extras; without any, only site_id and token are filled from Session,
     * and the others go on to the next screen as null.
     */
    String site_id, token, user_email, user_name, attendance_id,location_id;
    Session session;

    /**
     * The 2500 ms sleep lets the finish animation play before MainActivity opens. A Thread can be
     * started only once. Leaving the screen during the sleep interrupts it, and nothing opens.
     */
    Thread toRun = new Thread() {
        public void run() {
            try {
                sleep(2500);
                // Runs on toRun's own thread; starting from the application context needs
                // FLAG_ACTIVITY_NEW_TASK, and FLAG_ACTIVITY_CLEAR_TASK removes this screen and the
                // ones under it, so back from MainActivity does not return here.
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.putExtra("token", token);
                in.putExtra("site_id", site_id);
                in.putExtra("user_name", user_name);
                in.putExtra("user_email", user_email);
                in.putExtra("attendance_id", attendance_id);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            } catch (InterruptedException e) {
                e.printStackTrace();}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task__completion);
        btnfinish = findViewById(R.id.btnfinish);
        finishlottie= findViewById(R.id.finishlottie);
        btnreport= findViewById(R.id.finishreport);
        session = new Session(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            site_id = (String) bundle.get("site_id");
            token = (String) bundle.get("token");
            user_email = (String) bundle.get("user_email");
            user_name = (String) bundle.get("user_name");
            attendance_id = (String) bundle.get("attendance_id");
            location_id=(String)bundle.get("location_id");
        }
        else {
            session=new Session(getApplicationContext());
            site_id=session.getcustomer_id();
            token=session.gettoken();
        }

        btnfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the finish button before start means it cannot be tapped a second time,
                // which would make start throw IllegalThreadStateException on the already started
                // thread.
                btnfinish.setVisibility(View.GONE);
                btnreport.setVisibility(View.GONE);
                finishlottie.playAnimation();
                toRun.start();
            }
        });

        btnreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Picture_Post on top of this screen; toRun is not started, so returning
                // here still shows both buttons.
                Intent in=new Intent(getApplicationContext(),Picture_Post.class);
                in.putExtra("token", token);
                in.putExtra("site_id", site_id);
                in.putExtra("user_name", user_name);
                in.putExtra("user_email", user_email);
                in.putExtra("attendance_id", attendance_id);
                in.putExtra("location_id",location_id);
                startActivity(in);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        toRun.interrupt();
        super.onDestroy();
    }

    boolean  doubleBackToExitPressedOnce;
    /**
     * The first press sets the flag and shows a toast, and a Handler clears it 2000 ms later; a
     * press while it is set runs the normal back. For example, presses at 0 and 1.5 s leave the
     * screen, while presses at 0 and 2.5 s only show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
