/*
 * Runs a recharge payment in one container and uses intent extras to choose between the card
 * payment form and the saved-card recharge screen. onCreate reads the extras, sets the offer flag
 * on the shared payment details, inflates the layout and adds one fragment. onActivityResult first
 * forwards each result to the fragment in the container, then maps request codes 100 and 200 to
 * this activity's own result.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.ui.events.PaymentReturnEvent;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;

import de.greenrobot.event.EventBus;

public class RechargePayUActivity extends FragmentActivity{
    public final static String logTag = RechargePayUActivity.class.getSimpleName();

    private FrameLayout rechargeScreen;

    private OlaApp app;
    private AppComponent session;


    private float amount;

    private String offerText="";
    private String denomination = "";
    private String promoCode = "";

    private boolean offerFlow = false;
    private boolean fromRecent;
    private String cardToken;

    private PayUPaymentFragment paymentFragment;
    private SiUserInfoResponse userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString returns null for a missing key, so an offer, denomination or promo key
        // absent from present extras replaces the "" default with null. With no extras at all,
        // every field keeps its default and amount stays 0.
        final Bundle extras = getIntent().getExtras();
        if(extras != null) {
            amount = extras.getFloat("amount");
            offerText = extras.getString("ola_offer_text");
            denomination = extras.getString("ola_denomination");
            promoCode = extras.getString("promo_code");
            userInfo = extras.getParcelable("si user info attribute");
            fromRecent = extras.getBoolean("from_recent");
            if(fromRecent){
                cardToken = extras.getString("cardToken");
            }
        }
        app = (OlaApp)getApplication();
        session = app.getAppComponent();

        if(offerFlow) {
            session.getPaymentDetails().setOfferFlow(true);
        } else {
            session.getPaymentDetails().setOfferFlow(false);
        }
        rechargeScreen = (FrameLayout)findViewById(R.id.recharge_screen_payu);
        setContentView(R.layout.activity_recharge_pay_u);
        // When from_recent is true, RechargeCardFragment is added with the saved card token;
        // otherwise PayUPaymentFragment is added.
        if(fromRecent){
            showRechargeFragment();
        }else {
            showPaymentFragment();
        }
    }

    public void showPaymentFragment() {
        FragmentManager sfm = getSupportFragmentManager();
        // The instance is kept so gridBankSelected can forward to it. The tag below is the
        // class-name string that onActivityResult looks up for result code 4.
        paymentFragment = PayUPaymentFragment.newInstance(amount, offerText, denomination, promoCode, userInfo);
        FragmentTransaction fct = sfm.beginTransaction();
        fct.a(R.id.recharge_screen_payu, paymentFragment, PayUPaymentFragment.class.getSimpleName());
        fct.b();
    }

    public void showRechargeFragment() {
        FragmentManager sfm = getSupportFragmentManager();
        RechargeCardFragment rechargeCardFragment = RechargeCardFragment.newInstance(null,null);
        // newInstance must leave an arguments bundle, since it is extended in place here and a
        // null one would throw. The float amount is widened and stored with putDouble, so it has
        // to be read back as a double.
        Bundle bundleInsert = rechargeCardFragment.getArguments();
        bundleInsert.putString("cardToken", cardToken);
        bundleInsert.putBoolean("from_recent",fromRecent);
        bundleInsert.putDouble("amount",amount);
        rechargeCardFragment.setArguments(bundleInsert);
        FragmentTransaction fct = sfm.beginTransaction();
        fct.a(R.id.recharge_screen_payu, rechargeCardFragment, RechargeCardFragment.class.getSimpleName());
        fct.b();
    }

    public void gridBankSelected(View v) {
        // paymentFragment is only set on the payment path, so on the recent-card path this does
        // nothing.
        if(paymentFragment != null) {
            paymentFragment.onBankSelected(v);
        }
    }

    @Override
    public void onBackPressed() {
        // Only when d() returns false is the abandonment tracked, result 1000 set and the activity
        // finished.
        if(!getSupportFragmentManager().d()) {
            Analytics.trackEvent("Payment Abandoned");
            setResult(1000);

            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment in the container sees every result first, before this activity may finish
        // below.
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.recharge_screen_payu);

        if (activeFragment != null) {
            activeFragment.onActivityResult(requestCode, resultCode, data);
        }

        // For request 100, an OK result is passed on only if it carries extras; without them the
        // activity still finishes with whatever result was set before. A cancel is passed on
        // unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    setResult(resultCode, data);

                }
                finish();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                setResult(resultCode, data);
                finish();
            }
        } else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null && data.getExtras() != null){
                    setResult(250,data);
                }
                finish();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                setResult(300,data);
                finish();
            }

            if (resultCode == 4) {
                final PayUPaymentFragment frag = (PayUPaymentFragment) getSupportFragmentManager().findFragmentByTag(PayUPaymentFragment.class.getSimpleName());
                if (frag != null && frag.isVisible()) {
                    EventBus.getDefault().post(new PaymentReturnEvent());
                }
            }
        }
    }
}
