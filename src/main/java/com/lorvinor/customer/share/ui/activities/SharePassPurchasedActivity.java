/*
 * Shows the confirmation screen after a share pass is bought. launch puts a wrapped
 * NotifyPassPurchase and a confirm-screen flag into the intent, and onCreate reads them back,
 * builds the views and widgets, then calls populateViews to fill the pass card, texts, auto-renew
 * widget and referral strip. Taps on the know-more button open auto-recharge onboarding for a
 * result, and onActivityResult passes results back into the auto-renew widget. populateViews needs
 * the widgets and preferences set up first, so it runs last in onCreate.
 */
package com.lorvinor.customer.share.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.customer.R;
import com.lorvinor.customer.sharepass.ui.holders.PassItemViewHolder;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.model.OffersResponse;
import com.lorvinor.customer.share.models.NotifyPassPurchase;
import com.lorvinor.customer.share.models.PassModel;
import com.lorvinor.customer.share.models.ReferralStripModal;
import com.lorvinor.customer.share.widgets.AutoRenewWidget;
import com.lorvinor.customer.share.widgets.SharePassInviteWidget;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.rearch.core.HomeActivityResolver;
import yoda.utils.StringUtils;

public class SharePassPurchasedActivity extends AppCompatActivity implements View.OnClickListener,
        CancelBookingDialog.CancelBookingListener {

    /**
     * Holder for the pass card; onCreate routes its know-more button to this activity's onClick.
     */
    PassItemViewHolder passView;
    private TextView headerText, subHeaderText, bodyText;
    private PassModel passModel;
    private NotifyPassPurchase passPurchase;
    private DialogHelper2 shareHelper;
    private AutoRenewWidget autoRenewWidget;
    private SharePassInviteWidget inviteWidget;
    /**
     * Read from the "sp_confirm_screen" extra and false without extras; decides what the toolbar
     * navigation tap does.
     */
    private boolean confirmScreen;
    /**
     * Assigned in onCreate before populateViews, which reads it through isReferralSchemeOn.
     */
    private SharedPreferences preferences;



    /**
     *  Fetch the status of referral scheme from settings
     */
    private boolean isReferralSchemeOn() {
        // A missing key counts as off, which hides the referral strip.
        return preferences.getBoolean("is_referral_scheme_on", false);
    }

    private void openCabBooking() {
        Intent intent = new Intent(this, HomeActivityResolver.getHomeActivityClass(this));
        // CLEAR_TOP removes any activities above an existing home activity, and the extras ask
        // home to open cab info in the share category.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_cab_info", true);
        intent.putExtra("category", "share");
        startActivity(intent);
    }

    @Override
    public void onCancelConfirmed(String tag, String threshold) {
        // This activity is registered as the dialog listener in onCreate, so both dialog outcomes
        // are relayed to the auto-renew widget, with the chosen threshold passed through on
        // confirm.
        autoRenewWidget.onThresholdSelected(threshold);
    }

    @Override
    public void onCancelDeclined(String tag, String fare) {
        autoRenewWidget.onDialogDismissed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 250 is the request code used for AutoRechargeActivity in onClick, and 2345 is handled
        // the same way; the widget receives the raw result code.
        if(requestCode == 250 || requestCode == 2345) {
            autoRenewWidget.onRechargeResult(resultCode);
        } else if(requestCode == 3412) {
            // For 3412 the returned pass under "pass_id" replaces passModel and the toggle is
            // synced to it; without data nothing changes.
            if (data != null) {
                passModel = Parcels.unwrap(data.getParcelableExtra("pass_id"));
                autoRenewWidget.setAutoRenewEnabled(passModel.autoRenewEnabled);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.auto_recharge_know_more:
                Intent intent = new Intent(this, AutoRechargeActivity.class);
                intent.putExtra("launch_state", AutoRechargeActivity
                        .AutoRechargeActivityEnum.onboarding);
                long threshold = autoRenewWidget.getBalanceThreshold();
                // -1 means the widget has no threshold, so the extra is left out.
                if (threshold != -1) {
                    intent.putExtra("balance_threshold",
                            threshold);
                }
                // The outcome comes back to onActivityResult with request code 250.
                startActivityForResult(intent, 250);
                Map<String, String> attrs = new HashMap<>();
                attrs.put("screen_name", "pass purchased");
                Analytics.trackEvent("SP auto recharge intent", attrs);
                break;
            case R.id.share_invite_widget:
                ReferralStripModal modal = passPurchase.mReferralStripModal;
                // The referral fragment needs loaded offers; otherwise ErrorMapper is called with
                // a null error and the dialog helper.
                if (modal != null && modal.mOffersResponse != null) {
                    com.lorvinor.customer.utils.StringUtils.showReferralFragment(getSupportFragmentManager(), R.id.container,
                            passPurchase.mReferralStripModal.mOffersResponse, 2131233628);
                } else {
                    ErrorMapper.handleError(null, shareHelper, this, false);
                }
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_pass_purchased);
        Analytics.trackEvent("SP payment successful shown");
        Bundle bundle = getIntent().getExtras();
        // Must run before populateViews, since the referral check reads these preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (bundle != null) {
            // Without extras passPurchase stays null and populateViews is skipped, leaving the
            // layout's default content.
            passPurchase = Parcels.unwrap(bundle.getParcelable("pass_bundle"));
            confirmScreen = bundle.getBoolean("sp_confirm_screen", false);
        }


        headerText = (TextView) findViewById(R.id.header);
        subHeaderText = (TextView) findViewById(R.id.sub_header);
        bodyText = (TextView) findViewById(R.id.text);
        shareHelper = new DialogHelper2(this);

        View autoRenewContainer = findViewById(R.id.auto_renew_layout);
        // The widget is created before populateViews configures it, and onActivityResult and the
        // dialog callbacks also rely on it.
        autoRenewWidget = new AutoRenewWidget(this, autoRenewContainer,
                getSupportFragmentManager(), "pass purchased");
        autoRenewWidget.setDialogListener(this);
        passView = new PassItemViewHolder(findViewById(R.id.pass));
        passView.knowMoreButton.setOnClickListener(this);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opened as the confirm screen, navigation goes to home cab booking instead
                // of back.
                if(confirmScreen) {
                    openCabBooking();
                }
                else onBackPressed();
            }
        });
        inviteWidget = findViewById(R.id.share_invite_widget);
        inviteWidget.setClickListener(this);

        if(passPurchase != null) {
            if(passPurchase.mReferralStripModal != null) {
                // Offers are saved whenever a strip model exists, even if updateReferralStrip
                // later hides the strip.
                com.lorvinor.customer.utils.StringUtils.saveReferralOffers(this, passPurchase.mReferralStripModal.mOffersResponse);
            }
            populateViews(passPurchase);
        }
    }

    /**
     * Supplies the two extras that onCreate reads, under the same keys.
     */
    public static void launch(Context context, NotifyPassPurchase bundle, boolean toConfirmScreen) {
        Intent intent = new Intent(context, SharePassPurchasedActivity.class);
        intent.putExtra("pass_bundle", Parcels.wrap(bundle));
        intent.putExtra("sp_confirm_screen", toConfirmScreen);
        context.startActivity(intent);
    }

    private void populateViews(NotifyPassPurchase passPurchase) {
        passModel = passPurchase.passDetails;
        // The pass is marked enabled before binding so the card is drawn in its enabled state.
        passModel.enabled = true;
        passView.bind(passModel, true);
        headerText.setText(passPurchase.header);
        subHeaderText.setText(passPurchase.subHeader);
        bodyText.setText(passPurchase.text);
        autoRenewWidget.setCanToggleAutoRenew(passModel.canToggleAutoRenew);
        autoRenewWidget.setAutoRenewEnabled(passModel.autoRenewEnabled);
        autoRenewWidget.setPassModel(passModel);
        if(passModel != null && passModel.autoRenewEnabled) {
            // Falls back to the bundled auto-renew description when the server text is empty.
            String autoRenewText = StringUtils.isNotEmpty(passPurchase.autoRenewText) ? passPurchase.autoRenewText :
                    getString(R.string.auto_renew_discription);
            autoRenewWidget.setAutoRenewText(autoRenewText);
        }

        updateReferralStrip(passPurchase.mReferralStripModal);

    }

    private void updateReferralStrip(ReferralStripModal referralStripModal) {
        boolean visible = false;
        if(referralStripModal != null && referralStripModal.mOffersResponse != null) {
            // Both a non-empty referral code and the preference flag are needed; for example, a
            // code with the flag off still leaves the strip GONE.
            if (StringUtils.isNotEmpty(referralStripModal.mOffersResponse.getReferralCode()) && isReferralSchemeOn()) {
                inviteWidget.bindContent(null, referralStripModal.mHeader, referralStripModal.mSubHeader, referralStripModal.mCtaText);
                visible = true;
            }

        }

        // GONE rather than INVISIBLE, so a hidden strip takes no layout space.
        inviteWidget.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

}
