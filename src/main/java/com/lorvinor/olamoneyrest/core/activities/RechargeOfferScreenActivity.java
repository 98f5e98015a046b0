package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class RechargeOfferScreenActivity extends BaseOMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityRechargeOfferScreen);
        // Tags the fullscreen view once per onCreate, so each recreation tags it again.
        OMSessionInfo.getInstance().tagEvent("recharge offer fullscreen viewed");
    }
}
