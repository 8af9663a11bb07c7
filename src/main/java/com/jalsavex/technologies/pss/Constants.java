package com.jalsavex.technologies.pss;

import com.google.android.gms.maps.model.LatLng;

public class Constants {


    public static final String apiLogin = "http://api.field-service.example/api/v1/user/login";
    public static final String apiLogout = "http://api.field-service.example/api/v1/user/logout";
    public static final String api_get_coordinates = "http://api.field-service.example/api/v1/client/coordinates";
    public static final String api_assign_location = "http://api.field-service.example/api/v1/client/list";
    public static final String api_live_track = "http://api.field-service.example/api/v1/user/livetracking";
    public static final String api_task_list = "http://api.field-service.example/api/v1/locationtask/get";
    public static final String api_task_list_submistion = "http://api.field-service.example/api/v1/tasksubmission/submission";
    public static final String api_task_report = "http://api.field-service.example/api/v1/locationtaskreport/submission";




    public static final int LOCATION_INTERVAL = 1000 * 15;
    public static final int FASTEST_LOCATION_INTERVAL = 1000 * 5;


    public static final String apibanklist = "http://api.field-service.example/api/v1/client/get";



    public static LatLng latLng;

    public static LatLng getLatLng() {
        return latLng;
    }

    public static void setLatLng(LatLng lang) {
        latLng = lang;

    }


   }
