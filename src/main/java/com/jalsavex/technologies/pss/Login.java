/*
 * Reads email and password from the form, posts them to the login API off the main thread and, on
 * success, replaces itself with MainActivity. The click handler checks the fields. loginAsync does
 * the network call through MainActivity.post in doInBackground. Its onPostExecute, on the main
 * thread, picks one of three outcomes: no answer, a refusal carrying the server's message, or a
 * data object that is copied into Session.
 */
package com.jalsavex.technologies.pss;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in with email and password. Code 1 stores the user in Session and opens
 * MainActivity with the same extras SplashScreen gives it.
 */
public class Login extends AppCompatActivity {
    EditText edt_email, edt_password;
    Button btnlogin;
    Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edt_email = findViewById(R.id.edt_email);
        edt_password = findViewById(R.id.edt_password);
        btnlogin = findViewById(R.id.btn_login);
        session = new Session(getApplicationContext());
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed. The password is sent exactly as typed, so a password
                // of spaces passes the empty check but an email of spaces does not.
                String email = edt_email.getText().toString().trim();
                String password = edt_password.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter Email And Password", Toast.LENGTH_SHORT).show();
                } else {
                    // The values arrive in doInBackground as strings[0] and strings[1], in this
                    // order. Each click starts a new task, so repeated taps send repeated
                    // requests.
                    new loginAsync().execute(email, password);
                }
            }
        });
    }

    private class loginAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            return MainActivity.post(Constants.apiLogin, new FormBody.Builder()
                    .add("email", strings[0])
                    .add("password", strings[1])
                    .build());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Null means the call or its JSON parsing failed inside MainActivity.post.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Error Occurred  Try Again", Toast.LENGTH_SHORT).show();
            } else if (result.optInt("code") != 1) {
                // optInt gives 0 when code is absent or not a number, so such an answer counts as
                // a refusal. It shows message, or an empty toast when message is missing too.
                Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject data = result.getJSONObject("data");
                    // All five getString arguments are evaluated before setLoggedin runs. A
                    // missing key therefore throws before the session is touched, and the user
                    // stays on this screen.
                    session.setLoggedin(true, data.getString("user_id"), data.getString("apiAuthToken"),
                            data.getString("name"), data.getString("email"), data.getString("attendance_id"));
                    Intent mainIntent = new Intent(Login.this, MainActivity.class);
                    // The extras are read back from the session rather than from data, so
                    // MainActivity receives what Session stored. The user_id value travels under
                    // the name site_id.
                    mainIntent.putExtra("token", session.gettoken());
                    mainIntent.putExtra("site_id", session.getcustomer_id());
                    mainIntent.putExtra("user_email", session.getcustomer_email());
                    mainIntent.putExtra("attendance_id", session.getattendence_id());
                    mainIntent.putExtra("user_name", session.getcustomer_name());
                    startActivity(mainIntent);
                    // finish removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
