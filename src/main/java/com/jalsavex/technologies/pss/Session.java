/*
 * Keeps the signed-in identity in the private SharedPreferences file "myapp": setLoggedin writes
 * all six values in one commit, the getters read them back with fixed fallbacks when a key is
 * absent, and logout clears the file.
 */
package com.jalsavex.technologies.pss;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

    SharedPreferences prefs ;
    SharedPreferences.Editor editor;
    Context ctx;


    int id;

    public Session(Context ctx) {

        this.ctx=ctx;
        prefs = ctx.getSharedPreferences("myapp",ctx.MODE_PRIVATE);
        // One editor is created here and reused by every write.
        editor = prefs.edit();
    }



    public void setLoggedin (boolean logggedin,String customer_id,String token, String customer_name ,String customer_email,String attendance_id) {

        editor.putString("customer_id",customer_id);
        editor.putString("token", token);
        editor.putBoolean("loggedInmode", logggedin);
        editor.putString("customer_name",customer_name);
        editor.putString("customer_email",customer_email);
        editor.putString("attendance_id",attendance_id);


        editor.commit();

    }
    public boolean loggedin(){

        return prefs.getBoolean("loggedInmode",false);
    }

    public String gettoken() {

        // A missing token comes back as the string "false", not null.
        return prefs.getString("token","false");
    }
    public String getcustomer_id() {

        return  prefs.getString("customer_id","false");
    }
    public String getcustomer_name() {

        return  prefs.getString("customer_name","NO Name");
    }


    public String getcustomer_email() {

        return  prefs.getString("customer_email","NO Email");
    }
    public String getattendence_id() {

        return prefs.getString("attendance_id","false");
    }

    public void logout() {

        // Clearing every key also makes loggedin() return false again.
        editor.clear();
        editor.commit();
    }
}
