package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.P2MTransferFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2PTransferFragment;

/**
 * Pays the payee picked on the send-and-pay screen. "payment_mode" "p2m" pays the merchant in
 * "merchant_id" (with the int "source"); "p2p" sends money to "phone_number". "name" is the
 * payee's name in both.
 */
public class MerchantPayActivity extends BaseOMActivity {

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        container = new FrameLayout(this);
        // The container carries the id each payment's next step replaces: the transfer OTP (p2p) or the merchant OTP.
        container.setId("p2p".equals(extras.getString("payment_mode")) ? ViewIds.transactionContainer : R.id.dashboard_frag_layout);
        setContentView(container);
        if (savedInstanceState == null) {
            Fragment fragment;
            if ("p2p".equals(extras.getString("payment_mode"))) {
                fragment = P2PTransferFragment.newInstanceWithDetails(null, extras.getString("name"), extras.getString("phone_number"));
            } else {
                fragment = P2MTransferFragment.newInstance(extras.getString("name"), extras.getString("merchant_id"), extras.getInt("source"));
            }
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    @Override
    public void exitActivity() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
