/*
 * Shows one pass in detail: its card, validity, prices, rides left, terms list and an auto-renew
 * section. Callers launch it through start or startFromPurchase, which wrap the PassModel under
 * "pass_id" with a from-purchase flag and request code 3412. On back it returns the same pass
 * under "pass_id" with RESULT_OK. Auto-renew work is delegated to AutoRenewWidget, and this
 * activity forwards to it the results for request codes 250 and 2345 and the cancel dialog
 * callbacks. The cancel, terms and support links each finish the screen and open a support page
 * through EventTracker.
 */
package com.lorvinor.customer.share.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.sharepass.ui.holders.PassItemViewHolder;
import com.lorvinor.customer.share.models.PassModel;
import com.lorvinor.customer.share.widgets.AutoRenewWidget;
import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

import yoda.utils.StringUtils;
import yoda.analytics.Analytics;
public class SharePassDetailsActivity extends AppCompatActivity implements View.OnClickListener,
        CancelBookingDialog.CancelBookingListener {
    /**
     * Read from the intent in onCreate and handed back in onBackPressed.
     */
    public PassModel pass;

    private AppComponent appComponent;

    /**
     * Created in onCreate; onActivityResult and the cancel callbacks use it without a null check.
     */
    private AutoRenewWidget autoRenewWidget;
    /**
     * True when opened right after buying; it hides the cancel action and shows the general
     * validity instead of the valid-till date.
     */
    private boolean fromPurchase;

    /**
     * Builds a fresh mutable map on each call, filled with app and user fields by EventTracker, so
     * a caller can add keys such as pass_id without affecting other clicks.
     */
    private Map<String, String> buildAnalyticsParams() {
        HashMap<String, String> params = new HashMap<>();
        EventTracker eventTracker = new EventTracker();
        eventTracker.addAppParams(appComponent, (Map) params);
        eventTracker.addUserParams(appComponent, params);
        return params;
    }

    /**
     * Finishes this screen first and then asks EventTracker to open the support page for eventName
     * with the given params.
     */
    private void finishWithAnalytics(String eventName, Map<String, String> params) {
        finish();
        new EventTracker().openSupportPage(this, eventName, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 250 is the request code this screen uses for AutoRechargeActivity; 2345 is handled the
        // same way, and all other request codes are ignored.
        if (requestCode == 250
                || requestCode == 2345)
            autoRenewWidget.handleActivityResult(resultCode);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity; a result set
        // after finishing would not reach the caller.
        Intent intent = new Intent();
        intent.putExtra("pass_id", Parcels.wrap(pass));
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        // Below API 21 the entry used a manual slide, so the exit plays the mirrored slide; from
        // 21 on, the shared-element transition handles it.
        if (Build.VERSION.SDK_INT < 21) {
            overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha,
                    R.anim.slide_out_left_to_right_no_alpha);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_recharge_know_more:
                Intent intent = new Intent(this, AutoRechargeActivity.class);
                intent.putExtra("launch_state",
                        AutoRechargeActivity.AutoRechargeActivityEnum.onboarding);
                // -1 from the widget means no threshold, in which case the extra is left out
                // rather than sent as -1.
                long thresholdAmount = autoRenewWidget.getBalanceThreshold();
                if (thresholdAmount != -1) {
                    intent.putExtra("balance_threshold", thresholdAmount);
                }
                startActivityForResult(intent, 250);
                HashMap<String, String> mixpanelMap = new HashMap<String, String>();
                mixpanelMap.put("screen_name", "pass details");
                Analytics.trackEvent("SP auto recharge intent", mixpanelMap);
                break;
            case R.id.cancel_action:
                Analytics.trackEvent("SP cancel pass details page clicked");
                // Only the cancel path adds pass_id, on top of the app and user fields.
                Map<String, String> params = buildAnalyticsParams();
                params.put("pass_id", pass.id);
                finishWithAnalytics("share_pass", params);
                break;
            case R.id.tAndC:
                finishWithAnalytics("share_pass_tnc", buildAnalyticsParams());
                break;
            case R.id.tv_support:
                finishWithAnalytics("hamburger", buildAnalyticsParams());
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pass_details);
        appComponent = ((OlaApp) getApplication()).getAppComponent();

        Bundle bundle = getIntent().getExtras();
        // Assumes extras are present and carry a wrapped pass, as start and startFromPurchase
        // provide.
        pass = (PassModel) Parcels.unwrap(bundle.getParcelable("pass_id"));
        fromPurchase = bundle.getBoolean("arg_from_purchase");
        PassItemViewHolder passHolder = new PassItemViewHolder(findViewById(R.id.pass));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Must match the name passed to makeSceneTransitionAnimation in startFromPurchase, so
            // the pass card animates between screens.
            passHolder.passView.setTransitionName("PASS");
        }

        passHolder.bind(pass, fromPurchase);
        // The card's own details section is hidden on this screen.
        passHolder.detailsView.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View autoRenewLayout = findViewById(R.id.auto_renew_layout);
        autoRenewWidget = new AutoRenewWidget(this, autoRenewLayout, getSupportFragmentManager(),
                "pass details");
        autoRenewWidget.setListener(this);
        // The widget gets the pass first and then its toggle permission and current state, both
        // read from the same pass.
        autoRenewWidget.setPass(pass);
        autoRenewWidget.setCanToggle(pass.canToggleAutoRenew);
        autoRenewWidget.setAutoRenewEnabled(pass.autoRenewEnabled);

        LinearLayout rulesParent = (LinearLayout) findViewById(R.id.rules_parent);

        TextView cancelAction = (TextView) findViewById(R.id.cancel_action);
        // Cancelling is offered only when the screen was not opened straight after a purchase.
        cancelAction.setVisibility(fromPurchase ? View.GONE : View.VISIBLE);
        cancelAction.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);

        // Adds one inflated row per terms entry, in list order; tncList is expected to be
        // non-null.
        for (String rule : pass.tncList) {
            TextView ruleView = (TextView) inflater
                    .inflate(R.layout.text_view_share_pass_rules, rulesParent, false);
            ruleView.setText(rule);
            rulesParent.addView(ruleView);
        }
        TextView tAndC = (TextView) findViewById(R.id.tAndC);
        TextView tvSupport = (TextView) findViewById(R.id.tv_support);
        TextView ridesLeft = (TextView) findViewById(R.id.ridesLeft);
        TextView validityInfo = (TextView) findViewById(R.id.validityInfo);
        TextView validityText = (TextView) findViewById(R.id.validityText);
        TextView discountPrice = (TextView) findViewById(R.id.discountPassPrice);
        TextView actualPrice = (TextView) findViewById(R.id.passPrice);

        // Only an active pass opened outside the purchase flow shows the valid-till label with
        // validTill; otherwise the label stays as laid out and validity is shown.
        if (pass.isActive() && !fromPurchase) {
            validityText.setText(R.string.valid_till_s);
            validityInfo.setText(pass.validTill);
        } else {
            validityInfo.setText(pass.validity);
        }
        discountPrice.setText(String.format(getString(R.string.ola_amount), pass.discountAmount));
        // The original price is filled only when it exists and differs from the discounted one.
        // For example, amount 500 and discountAmount 400 show both, while equal values leave
        // actualPrice as laid out.
        if (StringUtils.isNotEmpty(pass.amount) && !pass.amount.equals(pass.discountAmount)) {
            actualPrice.setText(String.format(getString(R.string.ola_amount), pass.amount));
        }
        // Presence is tested on ridesLeft, but the text shown is ridesLeftDetails; when ridesLeft
        // is empty, both the value and its label are hidden.
        if (StringUtils.isNotEmpty(pass.ridesLeft)) {
            ridesLeft.setText(pass.ridesLeftDetails);
        } else {
            ridesLeft.setVisibility(View.GONE);
            findViewById(R.id.ridesLeftText).setVisibility(View.GONE);
        }

        String tAndCText = getString(R.string.terms_n_condition);
        int colorID = ContextCompat.getColor(this, R.color.bright_blue);
        // 8 and the length minus one are character offsets into the resource text given to
        // createLinkSpannable, so rewording the string can move the link.
        tAndC.setText(com.lorvinor.customer.utils.StringUtils.createLinkSpannable(colorID, tAndCText, 8, tAndCText.length() - 1, this));
        tAndC.setMovementMethod(LinkMovementMethod.getInstance());
        tAndC.setHighlightColor(Color.TRANSPARENT);

        String tvString = getString(R.string.visit_support);
        // Same pattern with start offset 23; the movement method makes the span clickable, and the
        // transparent highlight removes the tap highlight color.
        tvSupport.setText(com.lorvinor.customer.utils.StringUtils.createLinkSpannable(colorID, tvString, 23, tvString.length() - 1, this));
        tvSupport.setMovementMethod(LinkMovementMethod.getInstance());
        tvSupport.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View passInfo = findViewById(R.id.passInfo);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        // The info block is made visible and slides up after a 200 ms delay.
        animation.setStartOffset(200);
        passInfo.setVisibility(View.VISIBLE);
        passInfo.startAnimation(animation);
    }

    /**
     * Passes the cancel dialog's outcome to the widget, with amount going to onCancelSuccess.
     */
    @Override
    public void onCancelConfirmed(String callingActivity, String amount) {
        autoRenewWidget.onCancelSuccess(amount);

    }

    @Override
    public void onCancelDeclined(String passId, String reason) {
        autoRenewWidget.onCancelFailure();

    }

    /**
     * Same as startFromPurchase with the flag false.
     */
    public static void start(Activity activity, PassModel pass, View passView) {
        startFromPurchase(activity, pass, passView, false);
    }

    public static void startFromPurchase(Activity activity, PassModel pass, View passView,
                                         boolean fromPurchase) {
        Intent intent = new Intent(activity, SharePassDetailsActivity.class);
        intent.putExtra("pass_id", Parcels.wrap(pass));
        intent.putExtra("arg_from_purchase", fromPurchase);
        // Below API 21 a plain slide replaces the shared-element transition; both branches use
        // request code 3412, so the caller can receive the pass back.
        if (Build.VERSION.SDK_INT < 21) {
            activity.startActivityForResult(intent, 3412);
            activity.overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha,
                    R.anim.slide_out_right_to_left_no_alpha);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, passView, "PASS");
            ActivityCompat.startActivityForResult(activity, intent, 3412,
                    options.toBundle());
        }
    }
}
