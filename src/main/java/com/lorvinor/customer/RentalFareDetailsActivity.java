/*
 * Shows the fare breakdown for one rental cab category and package, read from a nested bundle
 * stored under the intent extra key "EXTRA". onCreate unwraps the current cab and the full cab
 * list with Parceler. It finds the fare estimate whose package name matches the current package
 * within the current cab's category, and inflates one row per ride detail into the breakup layout.
 * That same estimate decides whether the peak-charge banner shows. The note rows are then read
 * from the current cab's own estimate list at the matched index. Pressing back logs an analytics
 * event.
 */
package com.lorvinor.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.rental.model.AvailableCabs;
import com.lorvinor.customer.rental.model.FareEstimate;
import com.lorvinor.customer.rental.model.RideDetails;

import java.util.ArrayList;
import java.util.HashMap;

import yoda.analytics.Analytics;
import org.parceler.Parcels;
import com.squareup.phrase.Phrase;
import yoda.utils.StringUtils;

public class RentalFareDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView localNoteHeader;
    private TextView toolbarTitle, toolbarSubtitle;
    private String currentPackage, packageName;
    private String categoryName;
    private ArrayList<AvailableCabs> availableCabs;
    private AvailableCabs currentCab;
    private LinearLayout fareBreakupLayout;
    private LinearLayout notePointsLayout;
    private ConstraintLayout peakChargeLayout;
    private TextView peakChargeText;

    /**
     * Builds the attribute map sent with the close event; the category is fixed to "local"
     * whatever cab is shown.
     */
    private HashMap<String, String> buildAnalyticsParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("cab_category", "local");
        return map;
    }

    /**
     * Appends one inflated row per ride detail, in list order, showing its title, subtitle and
     * amount. The layout is not cleared first, so each call adds to the rows already there. If the
     * inflater service is unavailable, that entry is skipped.
     */
    private void addFareBreakupViews(ArrayList<RideDetails> rideDetails) {
        for (int i = 0; i < rideDetails.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) RentalFareDetailsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Passing the parent with attachToRoot false gives the row layout params from the
                // breakup layout; addView then attaches it.
                View view = inflater.inflate(R.layout.view_fare_breakup_rental_element, fareBreakupLayout, false);
                TextView title = view.findViewById(R.id.base_fare_text);
                TextView subText = view.findViewById(R.id.base_fare_sub_text);
                TextView value = view.findViewById(R.id.base_fare_value);
                title.setText(rideDetails.get(i).getTitle());
                subText.setText(rideDetails.get(i).getSubtitle());
                value.setText(rideDetails.get(i).getAmount());
                fareBreakupLayout.addView(view);
            }
        }
    }

    /**
     * Replaces any existing note rows with one row per string, in order; an empty list leaves the
     * layout empty.
     */
    private void showNotePoints(final ArrayList<String> notes) {
        notePointsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int index = 0; index < notes.size(); index++) {
            // With a null parent the row root's XML layout attributes are not applied, so addView
            // gives it LinearLayout defaults.
            final View element = inflater.inflate(R.layout.item_rental_note_points, null, false);
            TextView note = element.findViewById(R.id.note_item);
            note.setText(notes.get(index));

            notePointsLayout.addView(element);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is logged after the superclass has handled back navigation; the toolbar's
        // navigation button calls finish directly and logs nothing.
        Analytics.trackEvent("Close Fare details", buildAnalyticsParams());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_fare_details);
        // All cab and package data comes from this nested bundle, and the lines below read it
        // without a null check.
        Bundle args = getIntent().getBundleExtra("EXTRA");
        localNoteHeader = (TextView) findViewById(R.id.local_note_header);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitlae);
        currentCab = (AvailableCabs) Parcels.unwrap(args.getParcelable("rentals_current_cab"));
        availableCabs = (ArrayList<AvailableCabs>) Parcels.unwrap(args.getParcelable("rentals_available_cabs"));
        // String.valueOf turns a missing key into the text "null" rather than a null reference, so
        // the equals checks below do not throw on it.
        currentPackage = String.valueOf(args.getString("rentals_current_package"));
        packageName = String.valueOf(args.getString("rentals_package_name"));
        categoryName = String.valueOf(args.getString("category_name"));
        notePointsLayout = (LinearLayout) findViewById(R.id.local_note_points_layout);
        fareBreakupLayout = (LinearLayout) findViewById(R.id.locals_fare_breakup_list_layout);
        peakChargeLayout = (ConstraintLayout) findViewById(R.id.peak_charge_layout);
        peakChargeText = (TextView) findViewById(R.id.peak_charge_text);

        // The category name fills the category_name key of the localized title template; the
        // package name becomes the subtitle.
        Phrase formatter = Phrase.from(getString(R.string.rent_a_category));
        formatter.put("category_name", categoryName);
        String categoryStrSubText = formatter.format().toString();
        toolbarTitle.setText(categoryStrSubText);
        toolbarSubtitle.setText(packageName);

        // Scans every cab with this category id and every estimate of it. Each estimate matching
        // the package appends its rows, and the peak banner and fareIndex end up set by the last
        // match.
        String currentCategoryId = currentCab.getCategoryId();
        // Stays 0 if no estimate matches, so the notes then come from the current cab's first
        // estimate.
        int fareIndex = 0;
        for (int index = 0; index < availableCabs.size(); index++) {
            if (currentCategoryId.equals(availableCabs.get(index).getCategoryId())) {
                for (int j = 0; j < availableCabs.get(index).getFareEstimates().size(); j++) {
                    FareEstimate fareEstimate = availableCabs.get(index).getFareEstimates().get(j);
                    if (currentPackage.equals(fareEstimate.getPackageName())) {
                        addFareBreakupViews(fareEstimate.getRideDetails());
                        // The banner shows only when a surcharge applies, its info object exists
                        // and its peak text is non-empty; otherwise it is hidden.
                        if (fareEstimate.surchargeApplicable && fareEstimate.surchargeInfo != null
                                && StringUtils.isNotEmpty(fareEstimate.surchargeInfo.fareDetailPeakText)) {
                            peakChargeLayout.setVisibility(View.VISIBLE);
                            peakChargeText.setText(fareEstimate.surchargeInfo.fareDetailPeakText);
                        } else {
                            peakChargeLayout.setVisibility(View.GONE);
                        }
                        fareIndex = j;
                    }
                }
            }
        }

        // fareIndex is a position in the matched cab's estimate list from availableCabs, reused
        // here as a position in currentCab's own list.
        ArrayList<String> excludesText = currentCab.getFareEstimates().get(fareIndex).getExcludesText();
        if (excludesText != null && excludesText.size() > 0) {
            // Uses the estimate's own header when it is non-empty, otherwise the generic note
            // string.
            localNoteHeader.setText(StringUtils.isNotEmpty(currentCab.getFareEstimates().get(fareIndex).getExcludesHeader()) ? currentCab.getFareEstimates().get(fareIndex).getExcludesHeader() : getString(R.string.text_note));
            showNotePoints(excludesText);
        }
    }
}
