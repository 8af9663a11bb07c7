/*
 * Shows the client locations assigned to the current user and opens a survey for the one tapped.
 * The site id and token come from intent extras, or from the stored Session when no extras exist.
 * A background task posts them to the assign-location endpoint and parses the Clients array into
 * Main_Model items. Custom_main_Adopter shows those items from the same list, and a tap passes
 * that item's fields plus the user's details to Survey.
 */
package com.jalsavex.technologies.pss;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Assigned_Location extends AppCompatActivity {


    public static final int ERROR_DIALOG_REQ = 9001;
    RecyclerView recyclerView;
    /**
     * The adapter keeps this same list object, so items added here appear once
     * notifyDataSetChanged is called.
     */
    List<Main_Model> main_model_list = new ArrayList<>();
    private Custom_main_Adopter custom_main_adopter;
    LottieAnimationView prgressbar;
    TextView txtnomessage;
    Session session;
    Context context;
    /**
     * Response code from the last reply; it stays 0 if the reply lacks "code", and 0 matches none
     * of -5, 1 or -1, so it ends in the generic error toast.
     */
    int code= 0;
    String errormessage;
    String site_id;
    String token;
    String user_name;
    String user_email;
    String attendance_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned__location);
        recyclerView = findViewById(R.id.assignrecylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        custom_main_adopter = new Custom_main_Adopter(this,main_model_list);
        prgressbar = findViewById(R.id.progressbarassign);
        txtnomessage = findViewById(R.id.txt_no_data_availible_assign);
        // Extras win whenever the intent carries any; a bundle that exists but lacks a key leaves
        // that field null rather than falling back to Session.
        Bundle bundle=getIntent().getExtras();
        if (bundle!= null) {
            site_id = (String) bundle.get("site_id");
            token = (String) bundle.get("token");
            user_name = (String) bundle.get("user_name");
            user_email = (String) bundle.get("user_email");
            attendance_id = (String) bundle.get("attendance_id");

        }
        else{

            session=new Session(getApplicationContext());
            site_id=session.getcustomer_id();
            token=session.gettoken();
            user_name = session.getcustomer_name();
            user_email = session.getcustomer_email();
            attendance_id = session.getattendence_id();
        }

        // The order matters: site_id becomes strings[0] (sent as userID) and token becomes
        // strings[1]; the result arrives later on the UI thread, after the rest of onCreate has
        // run.
        new customAsync().execute(
                site_id,token
        );
        // Replaces the default title with the inflated common_menu view, whose back button and
        // label are wired below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View v = getLayoutInflater().inflate(R.layout.common_menu, null);
        getSupportActionBar().setCustomView(v);
        View view =getSupportActionBar().getCustomView();
        ImageButton btnback= view.findViewById(R.id.btn_back);
        TextView textView = view.findViewById(R.id.txtlabel);
        textView.setText("Assigned Location");
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Assigned_Location.this.onBackPressed();

            }
        });



        custom_main_adopter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter reads main_model_list directly, so the adapter position is also the
                // list index.
                int pos = recyclerView.getChildAdapterPosition(v);

                Main_Model main_model = main_model_list.get(pos);
                // Survey receives these values under these exact key names, spellings included, so
                // renaming a key changes what it gets; "check" is always 1 from this screen.
                Intent intent = new Intent(getApplicationContext(), Survey.class);
                intent.putExtra("bankaddress",main_model.getBankaddress());
                intent.putExtra("bankemail",main_model.getBankemail());
                intent.putExtra("bankname",main_model.getBankname());
                intent.putExtra("user_id",main_model.getUserid());
                intent.putExtra("bank_latitude",main_model.getBanklatitude());
                intent.putExtra("banklogitude",main_model.getBanklogitude());
                intent.putExtra("banklocation_id",main_model.getLocation_id());
                intent.putExtra("site_id",site_id);
                intent.putExtra("token",token);
                intent.putExtra("user_name",user_name);
                intent.putExtra("user_email",user_email);
                intent.putExtra("attendance_id",attendance_id);
                intent.putExtra("branch_code",main_model.getBranchcode());
                intent.putExtra("client_location_region",main_model.getRegion());
                intent.putExtra("check",1);
                startActivity(intent);

            }
        });

    }

    /**
     * Runs the request off the UI thread and returns the parsed reply, or null on a network or
     * parse failure; onPostExecute then branches on the reply's code.
     */
    private class customAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            prgressbar.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            // Null means the request threw IOException or the body was not valid JSON.
            if (result == null) {
                prgressbar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Error Occurred  Try Again", Toast.LENGTH_SHORT).show();
            } else if (result!= null) {
                // Code and message are read in separate try blocks, so a reply missing "message"
                // still yields its code.
                try {
                    code = result.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    errormessage = result.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // -5 shows the empty-state text and leaves the list and adapter untouched.
                if(code == -5) {
                    txtnomessage.setVisibility(View.VISIBLE);
                }
                else if(code==1){

                    try {
                        // Each element must carry all nine keys read below; any missing key throws
                        // JSONException and jumps to the catch that shows the admin message.
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("Clients");
                        for (int i = 0 ; i < jsonArray.length() ; i++) {

                            Main_Model main_model = new Main_Model();

                            // get(...).toString() turns numeric values into text, e.g. a latitude
                            // of 12.5 becomes "12.5".
                            main_model.setBankname(jsonArray.getJSONObject(i).get("client_name").toString());
                            main_model.setUserid(jsonArray.getJSONObject(i).get("user_id").toString());
                            main_model.setBankemail(jsonArray.getJSONObject(i).get("client_email").toString());
                            main_model.setLocation_id(jsonArray.getJSONObject(i).get("client_location_id").toString());
                            main_model.setBanklatitude(jsonArray.getJSONObject(i).get("client_latitude").toString());
                            main_model.setBanklogitude(jsonArray.getJSONObject(i).get("client_longitude").toString());
                            main_model.setBankaddress(jsonArray.getJSONObject(i).get("client_address").toString());
                            main_model.setRegion(jsonArray.getJSONObject(i).get("client_location_region").toString());
                            main_model.setBranchcode(jsonArray.getJSONObject(i).get("client_code").toString());

                            main_model_list.add(main_model);

                        }
                        // A successful reply with an empty Clients array still shows the
                        // empty-state text.
                        if(main_model_list.size() == 0){
                            txtnomessage.setVisibility(View.VISIBLE);
                        }
                        else{
                            txtnomessage.setVisibility(View.GONE);
                        }
                        // The adapter is attached only here, after the first successful parse.
                        recyclerView.setAdapter(custom_main_adopter);
                        custom_main_adopter.notifyDataSetChanged();
                        prgressbar.setVisibility(View.GONE);


                    } catch (JSONException e) {
                        txtnomessage.setText("Contact To the Admin");
                        txtnomessage.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                } else {
                    // -1 is the only code whose server message is shown to the user.
                    if (code == -1) {
                        prgressbar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), errormessage.toString(), Toast.LENGTH_SHORT).show();
                    }else {
                        prgressbar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Error Occoured", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Hides the progress bar on every path, including the -5 and catch branches, which do
            // not hide it themselves.
            prgressbar.setVisibility(View.GONE);

            super.onPostExecute(result);


        }


        @Override
        protected JSONObject doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // Form-encoded POST body with the site id as userID and the token as apiAuthToken.
            RequestBody body = new FormBody.Builder()
                    .add("userID", strings[0])
                    .add("apiAuthToken",strings[1])
                    .build();

            Request request = new Request.Builder()
                    .url(Constants.api_assign_location)
                    .post(body)
                    .build();

            try {
                // A blocking call, allowed because it runs on the background thread; the HTTP
                // status is not checked, so any body that parses as JSON is returned.
                Response response = client.newCall(request).execute();

                JSONObject jsonObject = new JSONObject(response.body().string());

                return jsonObject;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;

        }

    }



}
