/*
 * Shows a full-screen zone introduction whose texts, button label and intro type come from the
 * argument bundle built by newInstance. onCreate copies those arguments into fields, and
 * onCreateView then binds them to the views, chooses the logo, logs two analytics events and
 * queues an accessibility announcement. onStart runs the entry animations on views that
 * onCreateView has already found. A static flag shared by every instance is set in onCreate and
 * cleared on back press, on the got-it tap and in onDestroy, so other code can ask whether an
 * intro is up.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AccessibilityUtils;

import java.util.HashMap;

import yoda.analytics.Analytics;
public class ZonalIntroFragment extends Fragment implements View.OnClickListener, BackPressListener {

    // Set while the zone intro is on screen, cleared when it is dismissed.
    private static boolean sIsZoneIntroShown = false;

    /**
     * These stay null when the fragment was created without arguments, because onCreate only reads
     * them when a bundle exists.
     */
    private String mZoneName;
    private String mZoneMessage;
    private String mZoneHeader;
    private String mCtaText;
    private String mIntroType;

    private TextView gotItButton;
    private ImageView logoImage;
    private TextView welcomeText, headerText, messageText;

    /**
     * The flag is static, so it reflects whichever instance last set or cleared it, not any
     * particular fragment.
     */
    public static boolean isZoneIntroShown() {
        return sIsZoneIntroShown;
    }

    /**
     * Called from onStart, so the animations play again each time the fragment becomes visible,
     * and only after onCreateView has assigned both views.
     */
    private void startEntryAnimations() {
        Animation dropAnim = AnimationUtils.loadAnimation(getContext(), R.anim.zonal_image_slidup);
        logoImage.startAnimation(dropAnim);

        Animation gotAnim = AnimationUtils.loadAnimation(getContext(), R.anim.zonal_gotit_anim);
        gotItButton.startAnimation(gotAnim);
    }

    /**
     * Runs from onCreateView, so each time the view is recreated another shown event is logged.
     */
    private void trackPopupShown() {
        HashMap<String,String> eventData = new HashMap<>();
        eventData.put("type", "zone");
        eventData.put("zone name",mZoneName);
        Analytics.trackEvent("full screen pop-up shown", eventData);
    }

    private void trackGotIt() {
        HashMap<String,String> eventData = new HashMap<>();
        eventData.put("type", "others");
        Analytics.trackEvent("zone_intro_got_it", eventData);
    }

    private void trackZoneIntro() {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("type", "others");
        Analytics.trackEvent("zone_intro", eventData);
    }

    /**
     * The keys written here must match the ones read in onCreate, and the bundle is kept by the
     * framework when the fragment is recreated.
     */
    public static ZonalIntroFragment newInstance(String zoneName, String zoneMsg, String zoneHeader, String ctaText, String intType) {
        ZonalIntroFragment fragment = new ZonalIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ZONE_NAME_KEY", zoneName);
        bundle.putString("ZONE_MSG_KEY", zoneMsg);
        bundle.putString("ZONE_HEADER_KEY", zoneHeader);
        bundle.putString("ZONE_CTA_KEY", ctaText);
        bundle.putString("ZONE_INTRO_KEY", intType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // The flag is also cleared by the got-it tap and when the fragment is destroyed.
        sIsZoneIntroShown = false;
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the got-it view reacts, and any other clicked view is ignored.
        if (viewId == R.id.gotit_button) {
            sIsZoneIntroShown = false;
            trackGotIt();
            // The flag is cleared and the tap logged before dismissal is handed to the activity's
            // back handling.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is raised as soon as the fragment is created, before any view is inflated or
        // shown.
        sIsZoneIntroShown = true;
        if (getArguments() != null) {
            mZoneName = getArguments().getString("ZONE_NAME_KEY");
            mZoneMessage = getArguments().getString("ZONE_MSG_KEY");
            mZoneHeader = getArguments().getString("ZONE_HEADER_KEY");
            mCtaText = getArguments().getString("ZONE_CTA_KEY");
            mIntroType = getArguments().getString("ZONE_INTRO_KEY");
        }
        ((OlaApp)getActivity().getApplication()).initDependencies();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_zone_intro,container,false);

        logoImage = rootView.findViewById(R.id.zonal_intro_logo);
        welcomeText = rootView.findViewById(R.id.welcome_text);
        headerText = rootView.findViewById(R.id.header_text);
        messageText = rootView.findViewById(R.id.message_text);
        gotItButton = rootView.findViewById(R.id.gotit_button);

        welcomeText.setText(mZoneName);
        headerText.setText(mZoneHeader);

        // The empty check also guards the switch, which would throw on a null string; for example
        // "FLAT_FARE" picks the flat fare logo, and any unlisted type falls back to the default
        // logo.
        if (TextUtils.isEmpty(mIntroType)) logoImage.setImageResource(R.drawable.zone_intro_logo);
        else {
            switch (mIntroType) {
                case "FLAT_FARE":
                    logoImage.setImageResource(R.drawable.flat_fare_logo);
                    break;
                case "PICKUP_AND_FLAT_FARE":
                    logoImage.setImageResource(R.drawable.pickup_and_flat_fare_logo);
                    break;
                default:
                    logoImage.setImageResource(R.drawable.zone_intro_logo);
            }
        }

        // GONE rather than INVISIBLE, so an empty message takes no space in the layout.
        if (!TextUtils.isEmpty(mZoneMessage)) {
            messageText.setText(mZoneMessage);
            messageText.setVisibility(View.VISIBLE);
        } else messageText.setVisibility(View.GONE);

        // When no label is given, the button keeps the text set in the layout.
        if (!TextUtils.isEmpty(mCtaText)) {
            gotItButton.setText(mCtaText);
        }

        gotItButton.setOnClickListener(this);
        trackPopupShown();
        trackZoneIntro();
        // Posting delays the announcement until the header view is attached and handled by the
        // message queue.
        headerText.post(() -> AccessibilityUtils.announceResId(headerText, R.string.alert_special_zone));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        startEntryAnimations();
    }

    @Override
    public void onDestroy() {
        sIsZoneIntroShown = false;
        super.onDestroy();
    }

}
