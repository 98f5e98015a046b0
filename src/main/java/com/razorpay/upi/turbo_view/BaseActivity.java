/*
 * Base screen that locks itself to portrait and offers a helper to wire a toolbar's title and back
 * button.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {

    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Call only after a content view containing R.id.toolbar is set; otherwise findViewById
     * returns null and the toolbar lookups fail. The back button finishes the passed activity,
     * which need not be this one.
     */
    public void setBackPress(Activity activity, String heading) {
        this.activity = activity;
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView back = toolbar.findViewById(R.id.back);
        AppCompatTextView title = toolbar.findViewById(R.id.heading);
        title.setText(heading);
        back.setOnClickListener(view -> {
            activity.finish();
        });
    }

}
