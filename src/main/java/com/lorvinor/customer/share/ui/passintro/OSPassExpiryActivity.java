/*
 * Shows a renew prompt for a pass that is about to expire or has expired, built from details
 * passed in the intent, and records which button the user pressed. onCreate unwraps the details
 * and the expiry state, sets the inflater and then calls bindViews. bindViews fills the header,
 * text and image, plus an optional list of savings rows. The renew button opens
 * ChooseSharePassActivity tagged with where the user came from, and both buttons close this
 * screen.
 */
package com.lorvinor.customer.share.ui.passintro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.OlaShareExpireDetails;
import com.lorvinor.customer.share.ui.activities.ChooseSharePassActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.parceler.Parcels;

import yoda.utils.StringUtils;
import yoda.analytics.Analytics;
public class OSPassExpiryActivity extends FragmentActivity implements View.OnClickListener {

    private OlaShareExpireDetails expireDetails;
    /**
     * Read from the intent only when the details unwrap to non-null. It picks the image, the
     * analytics event and the entry source, and the values checked are expiring and expired,
     * ignoring case.
     */
    private String expiryState;
    private LayoutInflater inflater;
    private ImageView closeButton;
    private ImageView renewImage;
    private TextView renewText;
    private TextView renewSubText;
    private TextView renewYourPass;
    private LinearLayout impactsLayout;

    private void bindViews() {
        renewText = (TextView) findViewById(R.id.renew_text);
        renewSubText = (TextView) findViewById(R.id.renew_sub_text);
        renewYourPass = (TextView) findViewById(R.id.renew_your_pass);
        closeButton = (ImageView) findViewById(R.id.renew_intro_close);
        impactsLayout = (LinearLayout) findViewById(R.id.impacts_layout);
        renewImage = (ImageView) findViewById(R.id.renew_image);

        renewYourPass.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if (expireDetails != null) {
            renewText.setText(expireDetails.header);
            renewSubText.setText(expireDetails.text);
        }
        // The savings section shows only when impactBenefits has items; otherwise it is hidden and
        // no rows are added.
        if (expireDetails != null && StringUtils.hasItems(expireDetails.impactBenefits)) {
            impactsLayout.setVisibility(View.VISIBLE);
            addImpactRows(expireDetails.impactBenefits);
        } else {
            impactsLayout.setVisibility(View.GONE);
        }
        // Only expiring picks the first image. Expired, any other value and a null state all use
        // the second.
        if ("expiring".equalsIgnoreCase(expiryState)) {
            renewImage.setImageResource(2131233422);
        }else{
            renewImage.setImageResource(2131233421);
        }
    }

    /**
     * Each inner list supplies a row's key at index 0 and its value at index 1, so each needs at
     * least two entries. Rows are added in order, and a centred notice is appended after them.
     */
    private void addImpactRows(ArrayList<ArrayList<String>> impacts) {
        int i = 0;
        while (i < impacts.size()) {
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.layout_pass_impacts_item, impactsLayout, false);
            ((TextView) layout.findViewById(R.id.item_key)).setText((CharSequence) ((ArrayList) impacts.get(i)).get(0));
            ((TextView) layout.findViewById(R.id.item_value)).setText((CharSequence) ((ArrayList) impacts.get(i)).get(1));
            // The last row has no separator margin
            if (impacts.size() - 1 == i) {
                ((FrameLayout.LayoutParams) layout.findViewById(R.id.item_seperator).getLayoutParams()).setMargins(0, 0, 0, 0);
            }
            this.impactsLayout.addView(layout);
            i++;
        }
        TextView notice = new TextView(this);
        notice.setText(R.string.share_pass_keep_going);
        // -2 is WRAP_CONTENT for both width and height, and gravity 1 is
        // Gravity.CENTER_HORIZONTAL.
        LinearLayout.LayoutParams lilp = new LinearLayout.LayoutParams(-2, -2);
        lilp.gravity = 1;
        lilp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_25), 0, 0);
        notice.setLayoutParams(lilp);
        this.impactsLayout.addView(notice, lilp);
    }

    private void trackAction(String action) {
        // Nothing is recorded when no state was passed. The carousel type reflects whether the
        // savings rows were shown, and a state other than expiring or expired records no event.
        if (StringUtils.isNotEmpty(this.expiryState)){
            HashMap<String, String> props = new HashMap<>();
            props.put("Carousal type", this.expireDetails != null && StringUtils.hasItems(this.expireDetails.impactBenefits) ?
                    "Shown with savings" : "Shown without savings");
            if (expiryState.equalsIgnoreCase("expiring")) {
                props.put("SP action taken", action);
                Analytics.trackEvent("SP expiry reminder shown", props);
            } else if (expiryState.equalsIgnoreCase("expired")) {
                props.put("SP action taken", action);
                Analytics.trackEvent("SP expired notice shown", props);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.renew_intro_close:
                trackAction("dismissed");
                finish();
                return;
            case R.id.renew_your_pass:
                trackAction("renew now");
                Intent chooseSharePassIntent = new Intent(this, ChooseSharePassActivity.class);
                // The entry source tells ChooseSharePassActivity where the user came from.
                // Expiring maps to expiry reminder, expired maps to expired notice, and any other
                // non-empty state maps to an empty string. With no state, the extra is left out.
                if (StringUtils.isNotEmpty(this.expiryState)){
                    chooseSharePassIntent.putExtra("pass_entry_source", expiryState.equalsIgnoreCase("expiring") ?
                        "expiry reminder" : (expiryState.equalsIgnoreCase("expired") ? "expired notice" : "") );
                }
                startActivity(chooseSharePassIntent);
                // Finishing after starting the next screen removes this prompt from the back
                // stack.
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ospass_expiry);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            OlaShareExpireDetails data = (OlaShareExpireDetails) Parcels.unwrap(extras.getParcelable("pass_expired"));
            if (data != null) {
                this.expireDetails = data;
                expiryState = extras.getString("expriy_state", "");
            }
        }
        // Must be set before bindViews, because addImpactRows inflates its rows with it.
        this.inflater = LayoutInflater.from(this);
        bindViews();
    }

}
