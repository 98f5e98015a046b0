/*
 * Shows a past pass in detail from a PassHistoryDetails that start wraps under "pass_id". onCreate
 * binds the pass card and fills a two-pair summary from expiredHeader. It then adds one key/value
 * row per entry of expiredDetails and one row per terms entry, substituting defaults for missing
 * cells. onPostCreate then slides the info section in. It is started without a request code and
 * returns nothing.
 */
package com.lorvinor.customer.share.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.sharepass.ui.holders.history.PassHistoryHolder;
import com.lorvinor.customer.share.models.PassHistoryDetails;

import java.util.ArrayList;

import org.parceler.Parcels;

import yoda.utils.StringUtils;

public class SharePassHistoryDetailsActivity extends AppCompatActivity {
    public PassHistoryDetails passHistory;

    /**
     * passView is the card shared with the new screen from API 21; below that it is unused and a
     * manual slide runs instead.
     */
    public static void start(Activity activity, PassHistoryDetails passHistory, View passView) {
        Intent intent = new Intent(activity, SharePassHistoryDetailsActivity.class);
        intent.putExtra("pass_id", Parcels.wrap(passHistory));
        if (Build.VERSION.SDK_INT < 21) {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha,
                    R.anim.slide_out_right_to_left_no_alpha);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, passView, "PASS");
            // Started without a request code, so no result comes back to the caller.
            ContextCompat.startActivity(activity, intent, options.toBundle());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT < 21) {
            overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha,
                    R.anim.slide_out_left_to_right_no_alpha);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pass_history_details);
        Bundle bundle = getIntent().getExtras();
        // Extras are read without a null check, so the intent is expected to come from start.
        passHistory = (PassHistoryDetails) Parcels.unwrap(bundle.getParcelable("pass_id"));

        PassHistoryHolder holder = new PassHistoryHolder(findViewById(R.id.pass));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Must match the "PASS" name used in start for the shared-element transition.
            holder.passView.setTransitionName("PASS");
        }
        holder.bind(passHistory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout rulesParent = (LinearLayout) findViewById(R.id.rules_parent);
        LinearLayout detailItemsContainer = (LinearLayout) findViewById(R.id.detail_items_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        TextView savingsText = (TextView) findViewById(R.id.savings_text);
        TextView savingsValue = (TextView) findViewById(R.id.savings_value);
        TextView ridesTakenText = (TextView) findViewById(R.id.rides_taken_text);
        TextView ridesTakenValue = (TextView) findViewById(R.id.rides_taken_value);

        // EXPIRED
        String savingsPrefix;
        String savingsPostfix;
        String ridesTakenPrefix;
        String ridesTakenPostfix;
        // expiredHeader is read as rows of [label, value], with row 0 for savings and row 1 for
        // rides taken.
        ArrayList<ArrayList<String>> header = passHistory.expiredHeader;
        ArrayList<ArrayList<String>> details = passHistory.expiredDetails;
        if (StringUtils.isNotEmptyList(header)) {
            // Each cell falls back on its own: labels default to string resources and values to an
            // empty string. For a header of [["Saved", "120"]], savings shows Saved and 120, while
            // the missing row 1 gives the rides_taken label and an empty value.
            savingsPrefix = StringUtils.isNotEmptyList(header.get(0)) && StringUtils.isNotEmpty(header.get(0).get(0)) ? header.get(0).get(0) : getString(R.string.you_saved);
            savingsPostfix = StringUtils.isNotEmptyList(header.get(0)) && header.get(0).size() > 1 && StringUtils.isNotEmpty(header.get(0).get(1)) ? header.get(0).get(1) : "";
            // The size check comes before get(1), so a one-row header is not indexed past its end.
            ridesTakenPrefix = header.size() > 1 && StringUtils.isNotEmptyList(header.get(1)) && StringUtils.isNotEmpty(header.get(1).get(0)) ? header.get(1).get(0) : getString(R.string.rides_taken);
            ridesTakenPostfix = header.size() > 1 && StringUtils.isNotEmptyList(header.get(1)) && header.get(1).size() > 1 && StringUtils.isNotEmpty(header.get(1).get(1)) ? header.get(1).get(1) : "";
            savingsText.setText(savingsPrefix);
            savingsValue.setText(savingsPostfix);
            ridesTakenText.setText(ridesTakenPrefix);
            ridesTakenValue.setText(ridesTakenPostfix);
        } else {
            savingsText.setVisibility(View.GONE);
            savingsValue.setVisibility(View.GONE);
            ridesTakenText.setVisibility(View.GONE);
            ridesTakenValue.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmptyList(details)) {
            for (int i = 0; i < details.size(); i++) {
                // Each row is [key, value]; a short or empty cell becomes an empty string, so a
                // row ["Distance"] still adds an item with a blank value.
                String key = details.get(i).size() > 0 && StringUtils.isNotEmpty(details.get(i).get(0)) ? details.get(i).get(0) : "";
                String value = details.get(i).size() > 1 && StringUtils.isNotEmpty(details.get(i).get(1)) ? details.get(i).get(1) : "";

                FrameLayout itemContainer = (FrameLayout) inflater.inflate(R.layout.layout_pass_details_item, detailItemsContainer, false);
                TextView keyTv = (TextView) itemContainer.findViewById(R.id.item_key);
                keyTv.setText(key);
                TextView valueTv = (TextView) itemContainer.findViewById(R.id.item_value);
                valueTv.setText(value);
                detailItemsContainer.addView(itemContainer);
            }
        } else {
            // With no details, the container is collapsed instead of showing an empty block.
            detailItemsContainer.setVisibility(View.GONE);
        }

        // tncList is iterated directly, so it is expected to be non-null.
        for (String rule : passHistory.tncList) {
            TextView ruleView = (TextView) inflater.inflate(R.layout.text_view_share_pass_rules, rulesParent, false);
            ruleView.setText(rule);
            rulesParent.addView(ruleView);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View passInfo = findViewById(R.id.pass_info);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        // The view becomes visible and slides up after a 200 ms delay, as on the active-pass
        // screen.
        animation.setStartOffset(200);
        passInfo.setVisibility(View.VISIBLE);
        passInfo.startAnimation(animation);
    }
}
