package com.lorvinor.customer.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import yoda.rearch.core.RearchUtils;

/**
 * The track ride screen of the older flows (booking confirmation, ride details, retry panels).
 * The ride is tracked on the main screen, which shows the running booking; this hands the booking
 * extras (booking_id, category_id and the rest) on to it and closes.
 */
public class TrackRideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, RearchUtils.getMainActivityClass(this));
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
