/*
 * Loads the tasks for one client location, shows their names as a multiple-choice list, and on
 * submit sends the ticked tasks' ids as a JSON body. The body also carries the user's identity and
 * a position. All of these come from the launching intent's extras, read once in onCreate.
 * taskAsync fills two parallel lists, task_ids and task_names, that share row indexes, and the
 * submit click maps checked positions back to ids through that index.
 */
package com.jalsavex.technologies.pss;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the site's tasks for the user to tick, and submits the ticked ones with the position.
 * Code 1 opens Task_Completion.
 */
public class Task_List extends AppCompatActivity {
    ListView listView;
    TextView txtnomessage;
    Button btnsubmit;
    /**
     * Parallel to task_names: index i of both lists describes row i of the list view.
     */
    List<String> task_ids = new ArrayList<>();
    List<String> task_names = new ArrayList<>();
    ArrayAdapter<String> adapter;
    double latitude, logitude;
    String user_id, location_id, token, site_id, user_name, user_email, attendance_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task__list);
        listView = findViewById(R.id.task_listview);
        txtnomessage = findViewById(R.id.txt_no_data_availible_task);
        btnsubmit = findViewById(R.id.btn_task_submit);
        // The adapter shows task_names directly, so filling that list and calling
        // notifyDataSetChanged is enough to show rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, task_names);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        // getExtras is used without a null check, so this screen must be started with extras. A
        // missing double reads as 0.0 and a missing string as null.
        Bundle bundle = getIntent().getExtras();
        latitude = bundle.getDouble("latitude");
        logitude = bundle.getDouble("logitude");
        user_id = bundle.getString("user_id");
        location_id = bundle.getString("banklocation_id");
        token = bundle.getString("token");
        site_id = bundle.getString("site_id");
        user_name = bundle.getString("user_name");
        user_email = bundle.getString("user_email");
        attendance_id = bundle.getString("attendance_id");

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray tasks = new JSONArray();
                // Positions never touched read false. With no rows ticked, an empty array is still
                // submitted.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Loops over task_ids so each checked row index picks the matching id. For
                // example, ticks on rows 0 and 2 send task_ids 0 and 2.
                for (int i = 0; i < task_ids.size(); i++) {
                    if (checked.get(i)) {
                        tasks.put(task_ids.get(i));
                    }
                }
                new submitAsync().execute(tasks);
            }
        });
        // Takes no arguments; the request reads the fields set above.
        new taskAsync().execute();
    }

    private class taskAsync extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            // userID here is the user_id extra, which MainActivity fills from the row's client
            // record, not site_id.
            return MainActivity.post(Constants.api_task_list, new FormBody.Builder()
                    .add("userID", user_id)
                    .add("apiAuthToken", token)
                    .add("clientLocationID", location_id)
                    .build());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Error Occurred  Try Again", Toast.LENGTH_SHORT).show();
            } else if (result.optInt("code") == -5) {
                // A code of -5 marks a location with no tasks and shows the no-data text instead
                // of a toast.
                txtnomessage.setVisibility(View.VISIBLE);
            } else if (result.optInt("code") != 1) {
                Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONArray jsonArray = result.getJSONObject("data").getJSONArray("Tasks");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        task_ids.add(jsonArray.getJSONObject(i).getString("task_id"));
                        task_names.add(jsonArray.getJSONObject(i).getString("task_name"));
                    }
                    // One notify after the whole loop, so the rows appear together.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class submitAsync extends AsyncTask<JSONArray, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(JSONArray... params) {
            // This request is JSON rather than a form, so tasks can go as an array. put throws
            // only for non-finite doubles; that prints the error and sends the keys added before
            // it.
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("apiAuthToken", token);
                jsonParam.put("user_id", user_id);
                jsonParam.put("clientLocationID", location_id);
                jsonParam.put("attendance_id", attendance_id);
                // Coordinates go as JSON numbers, not strings.
                jsonParam.put("latitude", latitude);
                jsonParam.put("longitude", logitude);
                jsonParam.put("tasks", params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return MainActivity.post(Constants.api_task_list_submistion,
                    RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParam.toString()));
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Error Occurred  Try Again", Toast.LENGTH_SHORT).show();
            } else if (result.optInt("code") != 1) {
                Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
            } else {
                // Carries the identity and location_id on to Task_Completion. finish keeps Back
                // from returning to the list that was just submitted.
                Intent in = new Intent(getApplicationContext(), Task_Completion.class);
                in.putExtra("token", token);
                in.putExtra("site_id", site_id);
                in.putExtra("user_name", user_name);
                in.putExtra("user_email", user_email);
                in.putExtra("attendance_id", attendance_id);
                in.putExtra("location_id", location_id);
                startActivity(in);
                finish();
            }
        }
    }
}
