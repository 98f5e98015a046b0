package com.lorvinor.upi.core;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Hosts AddVPAFragment, where the user adds an external UPI id. Started for result (request code
 * 1200) by UpiFlowController; the fragment finishes it and reports to the client's listener.
 */
public class AddVPAActivity extends BaseUpiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AddVPAFragment.newInstance(), AddVPAFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
