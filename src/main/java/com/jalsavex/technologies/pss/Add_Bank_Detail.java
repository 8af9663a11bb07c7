/*
 * Screen that only inflates its layout when created and has no logic beyond showing that view.
 */
package com.jalsavex.technologies.pss;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Add_Bank_Detail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__bank__detail);

    }
}
