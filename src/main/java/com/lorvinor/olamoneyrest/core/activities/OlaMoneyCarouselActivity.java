/*
 * Inflates the carousel layout and records a "carousel viewed" event on the shared session every
 * time the activity is created.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class OlaMoneyCarouselActivity extends BaseOMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityOlaMoneyCarousel);
        OMSessionInfo.getInstance().tagEvent("carousel viewed");
    }
}
