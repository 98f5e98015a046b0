/*
 * Hosts mobile recharge and bill payment in one fragment container. onCreate reads the recharge
 * type and then opens either the recharge screen directly or a contact picker. The picker is
 * chosen by whether the session is the cabs app. A SessionEvent then pushes the recharge screen
 * for the picked number. onPaymentSuccess forwards to that screen through its tag. Back pops
 * pushed screens before leaving the activity.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.events.SessionEvent;
import com.lorvinor.olamoneyrest.core.fragments.CircleUtilityFragment;
import com.lorvinor.olamoneyrest.core.fragments.ContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.MobileFragment;
import com.lorvinor.olamoneyrest.core.fragments.OMContactSelectionFragment;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

/**
 * Mobile recharge and postpaid bill payment ("type" is TYPE_MOBILE_RECHARGE or TYPE_MOBILE_BILL).
 * With a "number" extra the recharge screen opens at once; otherwise a contact is picked first,
 * and the SessionEvent the picker posts opens the recharge screen for that number.
 */
public class CircleUtilityActivity extends BaseOMActivity {

    /**
     * The activity's tag, exposed as a constant.
     */
    public static final String TAG = "CircleUtilityActivity";

    /**
     * The content container, returned by getContentContainer.
     */
    private ViewGroup container;
    /**
     * The recharge type is read once in onCreate and reused for the recharge screen opened from a
     * picked contact.
     */
    private RechargeTypeEnum rechargeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        // With no extras, an empty bundle is used, so every lookup below returns null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        rechargeType = (RechargeTypeEnum) extras.getSerializable("type");
        // A missing type defaults to prepaid recharge.
        if (rechargeType == null) {
            rechargeType = RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
        }
        // The type is read before this return, so recreated activities still have it for later
        // events, while the restored fragments are not added twice.
        if (savedInstanceState != null) {
            return;
        }
        String number = extras.getString("number");
        Fragment fragment;
        String tag;
        if (!TextUtils.isEmpty(number)) {
            fragment = MobileFragment.newInstance(null, number, extras.getString("providerName"),
                    extras.getString("promo_code"), rechargeType);
            // This tag is shared with the pushed recharge screen, so onPaymentSuccess finds either
            // one.
            tag = CircleUtilityFragment.TAG_CLASS_NAME;
        } else if (OMSessionInfo.getInstance().isThisCabsApp()) {
            fragment = ContactSelectionFragment.newInstance(rechargeType);
            tag = ContactSelectionFragment.class.getSimpleName();
        } else {
            fragment = OMContactSelectionFragment.newInstance(rechargeType);
            tag = OMContactSelectionFragment.class.getSimpleName();
        }
        // The first screen has no back stack entry, so back from it ends the activity.
        getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, fragment, tag).commit();
    }

    /**
     * A contact was picked: its number (token) opens the recharge screen above the picker.
     */
    public void onEventMainThread(SessionEvent event) {
        // Events arriving while the activity is finishing, or events without a number, are
        // ignored.
        if (isFinishing() || TextUtils.isEmpty(event.token)) {
            return;
        }
        // Spaces are removed, so "98765 43210" becomes "9876543210".
        MobileFragment fragment = MobileFragment.newInstance(null, event.token.replace(" ", ""), null, null, rechargeType);
        // The recharge screen is pushed onto the back stack, so back returns to the picker.
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment, CircleUtilityFragment.TAG_CLASS_NAME)
                .addToBackStack(MobileFragment.class.getSimpleName())
                .commit();
    }

    /**
     * A load-and-pay of a prepaid recharge succeeded: the recharge screen goes on to the OTP step.
     */
    public void onPaymentSuccess() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CircleUtilityFragment.TAG_CLASS_NAME);
        // The instanceof check also covers the case where no fragment has the tag.
        if (fragment instanceof CircleUtilityFragment) {
            ((CircleUtilityFragment) fragment).onPaymentSuccess();
        }
    }

    /**
     * Closes the recharge flow and returns to the wallet home.
     */
    public void navigateToOlaMoney() {
        // CLEAR_TOP closes the activities above an existing wallet home, and SINGLE_TOP reuses
        // that home instead of creating a new one.
        startActivity(new android.content.Intent(this, OlaMoneyActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    @Override
    public void exitActivity() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back pops a pushed recharge screen first. Only an empty back stack leaves the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
