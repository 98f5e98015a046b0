/*
 * Base activity that fixes portrait orientation and wires up a toolbar with a back button and a
 * heading.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

public class ToolbarActivity extends AppCompatActivity {

    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Locks the screen orientation to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Call only after a layout containing R.id.toolbar is set, or findViewById returns null; the
     * back button finishes the activity passed in, which need not be this one.
     */
    public void setBackPress(Activity activity,String header) {

        this.activity = activity;
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView btnBack = toolbar.findViewById(R.id.back);
        AppCompatTextView textView = toolbar.findViewById(R.id.heading);
        textView.setText(header);
        btnBack.setOnClickListener(v -> {
            activity.finish();
        });
    }
}
