/*
 * A RelativeLayout that shows one insurance add-on package in one of two modes. In consent mode it
 * shows a card with an opt-in switch; in read-only mode it shows a card that marks whether the
 * insurance is applied. The constructor inflates the children and attaches the click and toggle
 * listeners, and bind must be called before any of them fire, because they read the package and
 * tracker that bind sets. Switch changes are written back into the bound package, and info taps
 * open a benefit-details sheet through AddOnSelfServeHandler and are reported to AddOnTracker.
 */
package com.lorvinor.customer.insurance.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AddOnTracker;
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.insurance.AddOnPackages;

import yoda.utils.StringUtils;

public class BaseAddOnLayout extends RelativeLayout {

    private RelativeLayout outerLayout;
    private AddOnPackages addOnPackage;
    private RelativeLayout revisedLayout;
    private RelativeLayout consentLayout;
    private ImageView addOnImage;
    private TextView revisedAddOnText;
    private TextView revisedAddOnSubText;
    private TextView addOnApplied;
    private TextView consentText;
    private TextView consentSubText;
    private SwitchCompat addOnSwitch;
    private Context context;
    private AddOnTracker tracker;
    private View dividerView;
    /**
     * Set by bind and passed to both the tracker and the benefit-details sheet.
     */
    private String sourceScreen;

    /**
     * Delegates to the (Context, AttributeSet) constructor, which sets context and creates the
     * child views.
     */
    public BaseAddOnLayout(Context context) {
        this(context, null);
    }

    public BaseAddOnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the child views are never created, so every view field stays null.
        if (inflater == null)
            return;

        // With attachToRoot true, the returned view is this layout itself, so the lookups below
        // search its new children.
        View layout = inflater.inflate(R.layout.add_on_consent_layout, this, true);
        revisedLayout = layout.findViewById(R.id.revised_layout);
        consentLayout = layout.findViewById(R.id.consent_layout);
        addOnImage = layout.findViewById(R.id.add_on_image);
        revisedAddOnText = layout.findViewById(R.id.revised_add_on_text);
        revisedAddOnSubText = layout.findViewById(R.id.revised_add_on_sub_text);
        addOnApplied = layout.findViewById(R.id.add_on_applied);
        outerLayout = layout.findViewById(R.id.outer_layout);
        dividerView = layout.findViewById(R.id.devider_view);

        layout.findViewById(R.id.revise_info_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The read-only card's info icon opens the details with isPackageDetails true
                // unless the package is corporate-mandatory, and passes the applied state as the
                // toggle state.
                sendConsentEvent(!addOnPackage.isCorpMandatory, addOnPackage.insuranceApplied);
                tracker.trackInfoClick(true, addOnPackage.insuranceApplied);
            }
        });

        consentText = layout.findViewById(R.id.consent_text);
        consentSubText = layout.findViewById(R.id.consent_sub_text);
        layout.findViewById(R.id.consent_info_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The consent card's info icon always passes isPackageDetails false, together with
                // the switch's current state.
                sendConsentEvent(false, addOnSwitch.isChecked());
                tracker.trackInfoClick(false, addOnSwitch.isChecked());
            }
        });

        addOnSwitch = layout.findViewById(R.id.add_on_switch);
        // This listener is set in the constructor, so the setChecked call in bind also fires it
        // whenever the checked state changes. It then writes the same value back and reports a
        // toggle change.
        addOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Changes the caller's AddOnPackages object directly, so the user's choice is
                // visible wherever that instance is held.
                addOnPackage.defaultOptIn = isChecked;
                tracker.trackToggleChange(addOnSwitch.isChecked(), addOnPackage.type);
            }
        });
    }

    public void bind(AddOnPackages addOnPackages, String sourceScreen) {
        this.sourceScreen = sourceScreen;
        UserProfile profile = UserProfile.getInstance(context);
        // A new tracker is created on every bind, tied to the current screen and user id; it must
        // exist before setChecked below can fire the toggle listener.
        tracker = new AddOnTracker(sourceScreen, profile.getUserId());
        outerLayout.setVisibility(VISIBLE);
        dividerView.setVisibility(VISIBLE);

        this.addOnPackage = addOnPackages;
        // showToggle selects the mode. When true, the consent card is shown and the switch is set
        // from defaultOptIn. When false, the read-only card is shown, with the applied badge only
        // when insuranceApplied is true.
        if (addOnPackage.showToggle) {
            consentLayout.setVisibility(VISIBLE);
            revisedLayout.setVisibility(GONE);
            consentText.setText(addOnPackage.text);
            consentSubText.setText(addOnPackage.subText);
            addOnSwitch.setChecked(addOnPackage.defaultOptIn);
            // Consent exposure is tracked only in toggle mode, with the initial opt-in value.
            tracker.trackConsentShown(addOnPackage.defaultOptIn);
        } else {
            consentLayout.setVisibility(GONE);
            revisedLayout.setVisibility(VISIBLE);
            revisedAddOnText.setText(addOnPackage.text);
            revisedAddOnSubText.setText(addOnPackage.subText);
            addOnApplied.setVisibility(addOnPackage.insuranceApplied ? VISIBLE : GONE);
        }
        // Glide loads a non-empty icon URL and shows the small insurance placeholder until it
        // arrives; otherwise the placeholder is set directly.
        if (StringUtils.isNonEmpty(addOnPackages.iconUrl)) {
            Glide.with(getContext())
                    .load(addOnPackages.iconUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small))
                    .into(addOnImage);
        } else {
            addOnImage.setImageResource(R.drawable.ic_insurance_place_holder_small);
        }
    }

    /**
     * Builds and opens the benefit-details sheet for the bound package. Both flags are sent as
     * strings; for example, isPackageDetails true goes out as "true" through setCarCategory.
     */
    private void sendConsentEvent(boolean isPackageDetails, boolean actionEnabled) {
        AddOnSelfServeHandler.Builder builder = new AddOnSelfServeHandler.Builder();
        builder.setContext(context);
        builder.setPackageIdLong(addOnPackage.packageId);
        builder.setToggleState(String.valueOf(actionEnabled));
        builder.setCarCategory(String.valueOf(isPackageDetails));
        builder.setConsentStatus("consent_sheet");
        builder.setSource(sourceScreen);
        builder.setUrl(AddOnSelfServeHandler.getInsuranceUrl());
        builder.setTitle("Benefit Details");
        AddOnSelfServeHandler actionSheetLauncher = builder.build();
        actionSheetLauncher.open(116);
    }
}
