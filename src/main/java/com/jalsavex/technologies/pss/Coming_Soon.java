/*
 * Screen that only inflates its layout when created and has no logic beyond showing that view.
 */
package com.jalsavex.technologies.pss;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Coming_Soon extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming__soon);
    }
}
