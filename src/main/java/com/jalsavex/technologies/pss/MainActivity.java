/*
 * Shows the signed-in user's client sites, opens the other screens with the user's identity as
 * extras, and follows GPS once fine-location permission is held. Identity comes from the launching
 * intent's extras or, when there are none, from Session, and every request and child screen reuses
 * those five fields. Network calls go through the static post helper inside AsyncTasks:
 * customAsync fills the list, livetrackAsync reports each fix, and logoutAsync ends the session. A
 * fix fans out in a fixed order to Constants, the static callback, EventBus and then the server.
 */
package com.jalsavex.technologies.pss;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the user's pending sites, the buttons to the other screens and logout. It follows
 * the device position and hands each fix to Constants, the registered CurrentLocation, EventBus
 * and the live-track API.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

    /**
     * Receives each GPS fix as a LatLng, through the one instance held in the static
     * currentLocation.
     */
    public interface CurrentLocation {
        void updatelocation(LatLng latLng);
    }

    /**
     * EventBus payload for one fix: lat gets the fix's latitude and logt its longitude.
     */
    public static class MessageEvent {
        public final double lat, logt;

        public MessageEvent(double lat, double logt) {
            this.lat = lat;
            this.logt = logt;
        }
    }

    /** Static, because RegisterCAllback is called on instances made with new. */
    private static CurrentLocation currentLocation;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's own location
     * request.
     */
    private static final int locationrequest_code = 1234;
    RecyclerView recyclerView;
    /**
     * The adapter is built on this same list object. Rows added here appear after
     * notifyDataSetChanged, and a row's adapter position indexes straight into it.
     */
    List<Main_Model> main_model_list = new ArrayList<>();
    private Custom_main_Adopter custom_main_adopter;
    LottieAnimationView prgressbar;
    TextView txtnomessage;
    LocationManager locationManager;
    Session session;
    String site_id, token, user_name, user_email, attendance_id;

    /**
     * Writes the static field, so registering through any instance, even one made with new and
     * never started, sets the listener every MainActivity notifies. A later call replaces the
     * earlier one, and passing null removes it.
     */
    public void RegisterCAllback(CurrentLocation currentLocation) {
        MainActivity.currentLocation = currentLocation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recyclerView = findViewById(R.id.mainrecylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        custom_main_adopter = new Custom_main_Adopter(this, main_model_list);
        prgressbar = findViewById(R.id.progressbarmain);
        txtnomessage = findViewById(R.id.txt_no_data_availible_main);
        session = new Session(getApplicationContext());
        // Extras win as a whole: if the intent has any extras, a missing key leaves that field
        // null instead of falling back to Session.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            site_id = (String) bundle.get("site_id");
            token = (String) bundle.get("token");
            user_name = (String) bundle.get("user_name");
            user_email = (String) bundle.get("user_email");
            attendance_id = (String) bundle.get("attendance_id");
        } else {
            site_id = session.getcustomer_id();
            token = session.gettoken();
            user_name = session.getcustomer_name();
            user_email = session.getcustomer_email();
            attendance_id = session.getattendence_id();
        }

        // Each of these buttons sends the same five identity extras; see opens.
        opens(R.id.btn_assigned_location, Assigned_Location.class);
        opens(R.id.btn_add_bank_detail, Add_Bank_Detail.class);
        opens(R.id.btn_submit, Submit.class);
        opens(R.id.btn_coming_soon, Coming_Soon.class);
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three values arrive in logoutAsync as strings[0], strings[1] and strings[2].
                new logoutAsync().execute(site_id, token, attendance_id);
            }
        });

        custom_main_adopter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition gives the clicked row's index into main_model_list, the
                // list the adapter was built on.
                Main_Model main_model = main_model_list.get(recyclerView.getChildAdapterPosition(v));
                Intent intent = new Intent(getApplicationContext(), Survey.class);
                intent.putExtra("bankaddress", main_model.getBankaddress());
                intent.putExtra("bankemail", main_model.getBankemail());
                intent.putExtra("bankname", main_model.getBankname());
                intent.putExtra("user_id", main_model.getUserid());
                intent.putExtra("bank_latitude", main_model.getBanklatitude());
                intent.putExtra("banklogitude", main_model.getBanklogitude());
                intent.putExtra("banklocation_id", main_model.getLocation_id());
                intent.putExtra("site_id", site_id);
                intent.putExtra("token", token);
                intent.putExtra("user_name", user_name);
                intent.putExtra("user_email", user_email);
                intent.putExtra("attendance_id", attendance_id);
                intent.putExtra("branch_code", main_model.getBranchcode());
                intent.putExtra("client_location_region", main_model.getRegion());
                startActivity(intent);
            }
        });

        // Loads the sites for the user id and token chosen above. The list starts empty and is
        // filled in onPostExecute.
        new customAsync().execute(site_id, token);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If permission is already granted, updates start now. Otherwise they start from
        // onRequestPermissionsResult once the user allows it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, locationrequest_code);
        }
    }

    /**
     * The listener reads the fields when the button is clicked, not when the listener is attached,
     * so the intent carries whatever values they hold at that moment.
     */
    private void opens(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), screen);
                in.putExtra("token", token);
                in.putExtra("site_id", site_id);
                in.putExtra("user_name", user_name);
                in.putExtra("user_email", user_email);
                in.putExtra("attendance_id", attendance_id);
                startActivity(in);
            }
        });
    }

    private void startLocationUpdates() {
        try {
            // The interval comes from Constants and the minimum distance is 0, so fixes arrive by
            // time alone, and only from the GPS provider. A SecurityException is printed and
            // updates stay off.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.LOCATION_INTERVAL, 0, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is fine location because it is listed first in
        // the request. Granting coarse location alone does not start updates.
        if (requestCode == locationrequest_code && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Constants is updated before any listener hears of the fix, so a callback or subscriber
        // that reads Constants.getLatLng already sees this position.
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        Constants.setLatLng(latLng);
        if (currentLocation != null) {
            currentLocation.updatelocation(latLng);
        }
        EventBus.getDefault().post(new MessageEvent(latLng.latitude, latLng.longitude));
        // Each fix starts a new live-track request whose answer is ignored. With a distance filter
        // of 0, this happens about once per interval for as long as the screen lives.
        new livetrackAsync().execute(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // Stops GPS delivery to this activity before it is destroyed.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /** Posts the form to url and returns the answer, or null when the call or its JSON fails. */
    static JSONObject post(String url, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            // This is a blocking call on the calling thread, which is why every caller here
            // invokes it from doInBackground. Any HTTP status is parsed as JSON; only a transport
            // failure or a non-JSON body yields null.
            Response response = new OkHttpClient().newCall(request).execute();
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class customAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Shown before the request and hidden first thing in onPostExecute, whatever the
            // outcome.
            prgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            prgressbar.setVisibility(View.GONE);
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Error Occurred  Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            // A code of -5 is the server's empty answer and shows the no-data text. A missing code
            // reads as 0 and shows the message toast.
            int code = result.optInt("code");
            if (code == -5) {
                txtnomessage.setVisibility(View.VISIBLE);
            } else if (code != 1) {
                Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONArray jsonArray = result.getJSONObject("data").getJSONArray("Clients");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject client = jsonArray.getJSONObject(i);
                        Main_Model main_model = new Main_Model();
                        main_model.setBankname(client.getString("client_name"));
                        main_model.setUserid(client.getString("user_id"));
                        main_model.setBankemail(client.getString("client_email"));
                        main_model.setLocation_id(client.getString("client_location_id"));
                        main_model.setBanklatitude(client.getString("client_latitude"));
                        main_model.setBanklogitude(client.getString("client_longitude"));
                        main_model.setBankaddress(client.getString("client_address"));
                        main_model.setRegion(client.getString("client_location_region"));
                        main_model.setBranchcode(client.getString("client_code"));
                        // Rows are appended to the existing list. It is filled only by this single
                        // run, started in onCreate.
                        main_model_list.add(main_model);
                    }
                    // Covers a code-1 answer with an empty Clients array: length 0 leaves size 0,
                    // and the no-data text becomes visible.
                    txtnomessage.setVisibility(main_model_list.size() == 0 ? View.VISIBLE : View.GONE);
                    // The adapter is attached only after a successful parse, so a failed load
                    // leaves the RecyclerView without an adapter.
                    recyclerView.setAdapter(custom_main_adopter);
                    custom_main_adopter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A client missing any of the nine keys aborts the whole list. Rows added
                    // before it stay in main_model_list but are never shown, because setAdapter is
                    // not reached.
                    txtnomessage.setText("Contact To the Admin");
                    txtnomessage.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // userID carries site_id, the user id taken from the extras or from Session.
            return post(Constants.apibanklist, new FormBody.Builder()
                    .add("userID", strings[0])
                    .add("apiAuthToken", strings[1])
                    .build());
        }
    }

    private class livetrackAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            // Reads the activity's fields at send time. Only the coordinates travel as arguments,
            // as text from String.valueOf; for example, 12.5 becomes "12.5".
            return post(Constants.api_live_track, new FormBody.Builder()
                    .add("userID", site_id)
                    .add("apiAuthToken", token)
                    .add("attendance_id", attendance_id)
                    .add("latitude", strings[0])
                    .add("longitude", strings[1])
                    .build());
        }
    }

    private class logoutAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            return post(Constants.apiLogout, new FormBody.Builder()
                    .add("userID", strings[0])
                    .add("apiAuthToken", strings[1])
                    .add("attendance_id", strings[2])
                    .build());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs whatever the answer, null included, so the local session is always cleared and
            // Login shown even when the server call failed.
            session.logout();
            Intent intent = new Intent(getApplicationContext(), Login.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from Login cannot reopen
            // any earlier screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
