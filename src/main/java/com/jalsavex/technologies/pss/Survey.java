/*
 * Shows one site's details and a marker for it on a map, and lets a survey start only from near
 * that site. onCreate takes the site and user values from the intent extras, or only site_id and
 * token from Session when there are none. When the site has coordinates, it checks Play services
 * and the location providers before calling getpermission. Once both location permissions are
 * held, initmap places the marker and get_device_location asks the fused provider for the last
 * known fix, which arrives later in the static deviceLatLng. The start button compares that fix
 * with siteLatLng and passes the fix and site values on as Task_List extras, while EventBus
 * delivers MessageEvent only between onStart and onStop.
 */
package com.jalsavex.technologies.pss;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map screen for one site. Start survey opens Task_List only when the device fix in deviceLatLng is
 * within range of the site position in siteLatLng. updatelocation and get_device_location both
 * overwrite deviceLatLng.
 */
public class Survey extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, MainActivity.CurrentLocation {

    Button btnSurvey;
    SupportMapFragment mapFragment;
    GoogleMap mMap;
    LatLng siteLatLng;
    /**
     * With no intent extras only site_id and token get values, from Session; the others stay null,
     * so the text views show nothing and the null coordinates put the site at 0,0.
     */
    String bankname, bankaddress, bankemail, location_id, banklatitude, banklogitude, site_id, token,region;
    /**
     * deviceLatLng is the device position and is static, so every instance shares it. eventLatLng is
     * written only by onMessageEvent.
     */
    static LatLng deviceLatLng,eventLatLng;
    Context context;
    Session session;
    String user_email, user_name, attendance_id,userid,brancode;
    private FusedLocationProviderClient mfusedLocationProviderClient;

    /**
     * Holds the last Location returned by getLastLocation; it is written only in that request's
     * completion callback.
     */
    Location current_location;
    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Becomes true only when both location permissions are found granted; every permission result
     * clears it first, and initmap's callback and get_device_location read it.
     */
    private boolean mLocation_permissiongrannted = false;
    /**
     * Request code sent with the location permission request and matched in
     * onRequestPermissionsResult; a result with any other code leaves the permission flag false.
     */
    private static final int locationrequest_code = 1234;

    private static final String CAll_Per = Manifest.permission.CALL_PHONE;
    private boolean mCall_permissiongrannted = false;

    TextView txtaddress,txtemail,txtbank_name,txtbranch_code,txtcenter;
    Timer timer;

    /**
     * Zoom level used when markeroption centres the camera on the site.
     */
    final float DEFAULT_ZOOM = 13f;
    /**
     * Static so that onDestroy can tell whether this instance is still the one last registered;
     * each onCreate overwrites it with the newest screen.
     */
    private static MainActivity.CurrentLocation currentLocation;
    /**
     * Copied from the int extra named check, which reads as 0 when absent; 1 hides both buttons
     * and leaves the screen for viewing only.
     */
    int check=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.detailmap);
        currentLocation= this;
        // Starts from the shared Constants.latLng, which may still be null; the start handler
        // turns a null into 0,0 before measuring.
        deviceLatLng=Constants.latLng;
        // Passes this screen as a MainActivity.CurrentLocation to RegisterCAllback on a fresh
        // MainActivity object; onDestroy later passes null the same way.
        new MainActivity().RegisterCAllback(currentLocation);
        btnSurvey = findViewById(R.id.btnstarsurvey);
        txtaddress= findViewById(R.id.txtaddresssurvey);
        txtemail= findViewById(R.id.txtemailsurvey);
        txtbank_name= findViewById(R.id.txt_bank_name);
        txtbranch_code= findViewById(R.id.txt_bank_code);
        txtcenter= findViewById(R.id.txt_bank_region);
        final Button btnskip= findViewById(R.id.btnskip);
        context = this;
        session = new Session(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            site_id = (String) bundle.get("site_id");
            token = (String) bundle.get("token");
            bankname = (String) bundle.get("bankname");
            bankaddress = (String) bundle.get("bankaddress");
            bankemail = (String) bundle.get("bankemail");
            location_id = (String) bundle.get("banklocation_id");
            banklatitude = (String) bundle.get("bank_latitude");
            banklogitude = (String) bundle.get("banklogitude");
            userid=(String)bundle.get("user_id");
            user_email = (String) bundle.get("user_email");
            user_name = (String) bundle.get("user_name");
            attendance_id = (String) bundle.get("attendance_id");
            brancode = (String) bundle.get("branch_code");
            region= (String) bundle.get("client_location_region");
            check= bundle.getInt("check");
        }
        else {
            session=new Session(getApplicationContext());
            site_id=session.getcustomer_id();
            token=session.gettoken();
        }
        if(check==1){
            btnSurvey.setVisibility(View.GONE);
            btnskip.setVisibility(View.GONE);
        }
        txtaddress.setText(bankaddress);
        txtemail.setText(user_email);
        txtbank_name.setText(bankname);
        txtbranch_code.setText(brancode);
        txtcenter.setText(region);
        // Missing or blank coordinates put the site at 0,0 and skip the permission and map setup.
        // Only a site with both gets a map. Double.parseDouble throws NumberFormatException on text
        // that is not a number.
        if (TextUtils.isEmpty(banklogitude) || TextUtils.isEmpty(banklatitude)) {
            // With no permission asked on this visit, deviceLatLng keeps its earlier value; if
            // that is null or 0,0, the start check measures 0 m to this site and opens Task_List.
            siteLatLng = new LatLng(0.0,0.0);
        } else {
            siteLatLng = new LatLng(Double.parseDouble(banklatitude), Double.parseDouble(banklogitude));
            // A failure in either check shows its own prompt, and location permission is then not
            // requested during this onCreate.
            if (isServiceOK()) {
                if (islocationenable()) {
                    getpermission();
                }
            }
        }

        // Replaces the title with the common_menu layout, whose back button acts like the system
        // back and whose label reads Survey.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View v1 = getLayoutInflater().inflate(R.layout.common_menu, null);
        getSupportActionBar().setCustomView(v1);
        View v = getSupportActionBar().getCustomView();
        ImageButton btnback= v.findViewById(R.id.btn_back);
        TextView txtlabel= v.findViewById(R.id.txtlabel);
        txtlabel.setText("Survey");
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (islocationenable()) {
                    if (isServiceOK()) {
                        // This only starts an asynchronous request, so the extras below carry
                        // whatever deviceLatLng held before it completes.
                        get_device_location();
                        Intent in = new Intent(getApplicationContext(), Task_List.class);
                        in.putExtra("latitude", deviceLatLng.latitude);
                        in.putExtra("logitude", deviceLatLng.longitude);
                        in.putExtra("bankaddress", bankaddress);
                        in.putExtra("bankemail", bankemail);
                        in.putExtra("bankname", bankname);
                        in.putExtra("user_id", site_id);
                        in.putExtra("banklocation_id", location_id);
                        in.putExtra("token", token);
                        in.putExtra("site_id", site_id);
                        in.putExtra("user_name", user_name);
                        in.putExtra("user_email", user_email);
                        in.putExtra("attendance_id", attendance_id);
                        startActivity(in);
                    }
                }
            }
        });
        // Hides the skip button whatever check holds, after its listener is set; only the start
        // button can remain on screen.
        btnskip.setVisibility(View.GONE);
        btnSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play services are checked before the location providers here, the reverse of the
                // skip handler; either failing shows its own prompt and the tap does nothing more.
                if (isServiceOK()) {
                    if (islocationenable()) {
                        // Starts a fresh last-location request, but the distance below uses the
                        // fix already in deviceLatLng; a newer fix only counts on a later tap.
                        get_device_location();
                        // No fix yet counts as 0,0, far from any site.
                        if (deviceLatLng == null) {
                            deviceLatLng = new LatLng(0.0, 0.0);
                        }
                        float[] distace = new float[1];
                        // Location.distanceBetween writes the distance in metres between the two
                        // points into distace[0].
                        Location.distanceBetween(deviceLatLng.latitude, deviceLatLng.longitude, siteLatLng.latitude, siteLatLng.longitude, distace);
                        // the survey may only start within 30 metres of the site
                        float dist = distace[0] / 30;
                        // For example 45 m gives 1.5, which shows the not-in-location dialog,
                        // while exactly 30 m gives 1.0 and opens Task_List; the division only
                        // rescales, so this equals comparing the metres with 30.
                        if (dist > 1) {
                            AlertDialog.Builder myaleart = new AlertDialog.Builder(context);
                            myaleart.setMessage("You Are Not In Desire Location ")
                                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            AlertDialog al = myaleart.create();
                            // A tap outside the dialog does not close it.
                            al.setCanceledOnTouchOutside(false);
                            al.show();
                        } else {
                            // The extras carry the measured device fix under latitude and
                            // logitude, with the site, user and session values for Task_List.
                            Intent in = new Intent(getApplicationContext(), Task_List.class);
                            in.putExtra("latitude", deviceLatLng.latitude);
                            in.putExtra("logitude", deviceLatLng.longitude);
                            in.putExtra("bankaddress", bankaddress);
                            in.putExtra("bankemail", bankemail);
                            in.putExtra("bankname", bankname);
                            in.putExtra("user_id", site_id);
                            in.putExtra("banklocation_id", location_id);
                            in.putExtra("token", token);
                            in.putExtra("site_id", site_id);
                            in.putExtra("user_name", user_name);
                            in.putExtra("user_email", user_email);
                            in.putExtra("attendance_id", attendance_id);
                            startActivity(in);
                        }
                    }
                }
            }
        });
    }

    /**
     * Initialises the map and fetches a fix at once when both fine and coarse location are already
     * granted; otherwise it asks for both with locationrequest_code, and
     * onRequestPermissionsResult takes the same steps once the user answers.
     */
    private void getpermission() {
        String[] permissions = {FINE_LOCATION, COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(getApplicationContext(), FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocation_permissiongrannted = true;
                initmap();
                get_device_location();
            } else {
                ActivityCompat.requestPermissions(this, permissions, locationrequest_code);
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, locationrequest_code);
        }
    }

    /**
     * getMapAsync returns at once and calls onMapReady later on the main thread, so mMap is null
     * until then and the marker can only be placed inside the callback.
     */
    private void initmap() {
        try {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (!mLocation_permissiongrannted || ActivityCompat.checkSelfPermission(Survey.this, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(Survey.this, COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                        mMap.getUiSettings().setMyLocationButtonEnabled(true);
                        mMap.getUiSettings().isCompassEnabled();
                        mMap.getUiSettings().isMapToolbarEnabled();
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        // Places the site marker and centres the camera on it; siteLatLng is
                        // already set by onCreate before getpermission can lead here.
                        markeroption(siteLatLng,bankaddress,bankname);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while requesting the map is reduced to a short toast, and no
            // map or marker appears.
            Toast.makeText(getApplicationContext(), "errorcode map", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the camera only when title is exactly "My Location"; markeroption always passes that
     * text, so its call always centres at the given zoom, and mMap must already be set.
     */
    public void movecamera(LatLng latLng, float zoom, String title) {
        if (title.equals("My Location")) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; an error the user can resolve shows
     * Play services' own dialog, and any other error a toast, both returning false.
     */
    public boolean isServiceOK() {
        boolean isURok = false;
        GoogleApiAvailability googleapiavailability = GoogleApiAvailability.getInstance();
        int isAvailible = googleapiavailability.isGooglePlayServicesAvailable(Survey.this);
        if (isAvailible == ConnectionResult.SUCCESS) {
            isURok = true;
        } else if (googleapiavailability.isUserResolvableError(isAvailible)) {
            Dialog dialog = googleapiavailability.getErrorDialog(Survey.this, isAvailible, Assigned_Location.ERROR_DIALOG_REQ);
            dialog.show();
        } else {
            Toast.makeText(Survey.this, "You cant make map request", Toast.LENGTH_SHORT).show();
        }
        return isURok;
    }

    /**
     * Returns true when at least one of the GPS, network or passive providers is on; with none on
     * it shows a settings prompt and returns false, so the button must be tapped again after the
     * user enables one.
     */
    private boolean islocationenable() {
        boolean isURok = false;
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        boolean passive_enabled = false;
        // Each provider is queried in its own try, so one that throws counts as off without
        // skipping the rest.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) { }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) { }

        try {
            passive_enabled = lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ex) { }

        if (!gps_enabled && !network_enabled && !passive_enabled) {
            AlertDialog.Builder myaleart=new AlertDialog.Builder(this);
            myaleart.setMessage("Gps network not enabled")
                    .setPositiveButton("Open Location Setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                            // Opens the system location settings screen; this method has already
                            // returned false by then, so nothing rechecks on return.
                            context.startActivity(myIntent);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setCancelable(false);
            AlertDialog al=myaleart.create();
            al.setCanceledOnTouchOutside(false);
            myaleart.show();
        } else {
            isURok=true;
        }
        return isURok;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void updatelocation(LatLng value) {
        deviceLatLng =value;
    }

    /**
     * Does nothing unless the permission flag is set, and then deviceLatLng keeps its previous
     * value.
     */
    private void get_device_location() {
        // A new fused client is obtained on every call; the request below only reads the
        // provider's cached last fix and does not start location updates.
        mfusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            if (mLocation_permissiongrannted) {
                final Task location = mfusedLocationProviderClient.getLastLocation();
                location.addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        // Task listeners added without an executor run on the main thread, so
                        // these toasts and field writes need no posting.
                        if (task.isSuccessful()) {
                            try{
                            current_location = (Location) task.getResult();
                            // A successful task can still hold null when the device has no recent
                            // fix; that case is stored as 0,0 with a toast, so the start check
                            // then measures from 0,0.
                            if (current_location == null) {
                                deviceLatLng = new LatLng(0.0, 0.0);
                                Toast.makeText(getApplicationContext(), "Service Not Availible In this Area", Toast.LENGTH_SHORT).show();
                            } else {
                                deviceLatLng = new LatLng(current_location.getLatitude(), current_location.getLongitude());
                            }
                        }
                        catch (Exception e){}}
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed request shows the exception message and leaves deviceLatLng
                        // unchanged.
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Toast.makeText(getApplicationContext(),"cancel",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        catch (SecurityException e){}
    }
    /**
     * Clears the permission flag before looking at the answer, so a denial, an empty result from
     * an interrupted request, or any other request code all leave it false. Only when every entry
     * in grantResults is granted does it set the flag, build the map and fetch a fix, the same
     * steps as getpermission's granted path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mLocation_permissiongrannted = false;
        switch (requestCode) {
            case locationrequest_code: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            mLocation_permissiongrannted = false;
                            return;
                        }
                    }
                    mLocation_permissiongrannted = true;
                    initmap();
                    get_device_location();
                }
            }
        }
    }
    /**
     * Needs mMap to be set, so it is called only from onMapReady; the latLng argument places the
     * marker, but the camera always goes to siteLatLng.
     */
    public void markeroption(LatLng latLng, String address, String title) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .title(title)
                .snippet(address)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker4));
        mMap.addMarker(markerOptions);
        // Wraps siteLatLng in a new LatLng with the same values and passes the literal title that
        // movecamera requires.
        movecamera(new LatLng(siteLatLng.latitude, siteLatLng.longitude), DEFAULT_ZOOM, "My Location");

    }
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
    /**
     * ThreadMode.MAIN delivers each MessageEvent on the main thread; only events posted while the
     * screen is between onStart and onStop reach it, and the static eventLatLng keeps the latest
     * for every instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainActivity.MessageEvent event) {
        eventLatLng = new LatLng(event.lat, event.logt);
    }
    /**
     * Registering here and unregistering in onStop keeps EventBus registration balanced, since
     * EventBus throws if the same subscriber registers twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases this screen from the location feed, unless a newer one has taken its place.
        if (currentLocation == this) {
            currentLocation = null;
            new MainActivity().RegisterCAllback(null);
        }
        super.onDestroy();
    }
}
