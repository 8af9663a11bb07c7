/*
 * Holds the server endpoint addresses used across the app, two location interval values, and one
 * LatLng shared by static access. Any class can set the LatLng and any other reads the last value
 * written.
 */
package com.jalsavex.technologies.pss;

import com.google.android.gms.maps.model.LatLng;

public class Constants {


    public static final String apiLogin = "https://api.field-service.example/api/v1/user/login";
    public static final String apiLogout = "https://api.field-service.example/api/v1/user/logout";
    public static final String api_get_coordinates = "https://api.field-service.example/api/v1/client/coordinates";
    public static final String api_assign_location = "https://api.field-service.example/api/v1/client/list";
    public static final String api_live_track = "https://api.field-service.example/api/v1/user/livetracking";
    public static final String api_task_list = "https://api.field-service.example/api/v1/locationtask/get";
    public static final String api_task_list_submistion = "https://api.field-service.example/api/v1/tasksubmission/submission";
    public static final String api_task_report = "https://api.field-service.example/api/v1/locationtaskreport/submission";




    /**
     * Evaluates to 15000, and the fastest interval below evaluates to 5000, three times smaller.
     */
    public static final int LOCATION_INTERVAL = 1000 * 15;
    public static final int FASTEST_LOCATION_INTERVAL = 1000 * 5;


    public static final String apibanklist = "https://api.field-service.example/api/v1/client/get";



    /**
     * Static and mutable, so it is null until setLatLng is first called, and every reader sees
     * only the last value set.
     */
    public static LatLng latLng;

    public static LatLng getLatLng() {
        return latLng;
    }

    public static void setLatLng(LatLng lang) {
        latLng = lang;

    }


   }
