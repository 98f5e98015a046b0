/*
 * Hosts OlaMoneyFragment in a single container, returns results for request code 100 to its caller
 * with the fragment's amount added, and then finishes.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lorvinor.customer.R;
import com.lorvinor.customer.olamoney.OlaMoneyFragment;
import com.lorvinor.customer.utils.StringUtils;

public class OlaMoneyActivity extends AppCompatActivity {

    public static final String TAG = OlaMoneyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);
        // On recreation the fragment manager restores the existing fragment, so adding it only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    OlaMoneyFragment.newInstance(), OlaMoneyFragment.class.getSimpleName()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean activityHandledBack = false;
        // Up hides the keyboard, then follows the normal back path; any other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            StringUtils.hideKeyboard(this);
            onBackPressed();
            activityHandledBack = true;
        } else activityHandledBack = super.onOptionsItemSelected(item);
        return activityHandledBack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 counts only when data holds a non-empty "result" or a
        // "com.lorvinor.customer.ui.payzapp" parcelable; otherwise the activity stays open. The
        // caller gets the same resultCode and data, plus "amount" when the fragment is still
        // present.
        if (requestCode == 100 && data != null &&
                (!TextUtils.isEmpty(data.getStringExtra("result")) ||
                       data.getParcelableExtra("com.lorvinor.customer.ui.payzapp") != null)) {
            // Looked up by the same tag used when the fragment was added in onCreate.
            OlaMoneyFragment olaMoneyFragment = (OlaMoneyFragment) getSupportFragmentManager
                    ().findFragmentByTag(OlaMoneyFragment.class.getSimpleName());
            if (olaMoneyFragment != null)
                data.putExtra("amount", olaMoneyFragment.getAmount());
            setResult(resultCode, data);
            finish();
        }
    }
}
