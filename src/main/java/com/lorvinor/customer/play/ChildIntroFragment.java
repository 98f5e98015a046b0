/*
 * Shows one page of the intro pager. newInstance packs the page position, the calling flow and an
 * ETA string into the fragment's arguments. onCreateView reads them back, inflates one shared
 * layout and hands the views to bindIntro, which picks the banner by position and the texts by
 * flow. Because every page uses the same layout, bindIntro only changes what a page needs, showing
 * or hiding the setup Wi-Fi link and the ETA line case by case. Tapping the Wi-Fi link opens
 * SmartWiFiActivity.
 */
package com.lorvinor.customer.play;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.smartwifi.ui.SmartWiFiActivity;

import com.squareup.phrase.Phrase;

/**
 * Intro screens
 */
public class ChildIntroFragment extends Fragment {

    /**
     * onCreateView binds these view references, and bindIntro writes to them directly, so
     * bindIntro must only run after they are set.
     */
    private TextView headerText;
    private TextView descriptionText;
    private ImageView bannerImage;
    private TextView setupWifiText;
    private TextView etaText;

    /**
     * The values live in the arguments Bundle rather than in fields, so the framework can recreate
     * the fragment with the same page after a restore. The keys must match the ones onCreateView
     * reads.
     */
    public static Fragment newInstance(int position, int source, String eta) {
        Fragment fragment = new ChildIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("source", source);
        bundle.putString("eta", eta);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @param position first, second or third screen
     * @param source   bookig flow, trackride,comepletedfrgament intro
     * @param eta      eta text
     */
    private void bindIntro(int position, int source, String eta) {
        // The ETA sentence is built before the switch even when it will not be shown. Phrase fills
        // the eta placeholder of the template string, and the result is only displayed in the
        // cases below where eta is non-empty.
        Phrase messageFormatter = Phrase.from(getString(R.string.intro_eta_text));
        messageFormatter.put("eta", eta);
        String etaDescText = messageFormatter.format().toString();
        // Position selects the banner, and source then selects the texts. A source with no case
        // here leaves the header and description as the layout inflated them. Example: position 2
        // from track ride shows the take-seat banner, the third track-ride title and description,
        // the Wi-Fi link and, if eta is set, the ETA line.
        switch (position) {
            case 0:
                bannerImage.setImageResource(R.drawable.ic_intro_oswap_b);
                switch (source) {
                    // The booking flow never touches the Wi-Fi link or the ETA views, so they keep
                    // their inflated state.
                    case PlayIntroActivity.FROM_BOOKING_FLOW:
                        headerText.setText(getString(R.string.booking_intro1_title));
                        descriptionText.setText(getString(R.string.booking_intro1_desc));
                        break;
                    case PlayIntroActivity.FROM_TRACK_RIDE:
                        headerText.setText(getString(R.string.trackride_intro1_title));
                        descriptionText.setText(getString(R.string.trackride_intro1_desc));
                        // Track ride hides the Wi-Fi link on the first two pages and shows it only
                        // on the last one.
                        setupWifiText.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(eta)) {
                            etaText.setVisibility(View.VISIBLE);
                            etaText.setText(etaDescText);
                        }
                        break;

                    // Only page 0 handles the completed source, because the pager gives that
                    // source a single page.
                    case PlayIntroActivity.FROM_COMPLETED_FRAGMENT:
                        headerText.setText(getString(R.string.connected_intro_title));
                        descriptionText.setText(getString(R.string.connected_intro_desc));
                        setupWifiText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(eta)) {
                            etaText.setVisibility(View.VISIBLE);
                            etaText.setText(etaDescText);
                        }
                        break;
                }
                break;
            case 1:
                bannerImage.setImageResource(R.drawable.ic_intro_order_up_b);
                switch (source) {
                    case PlayIntroActivity.FROM_BOOKING_FLOW:
                        headerText.setText(getString(R.string.booking_intro2_title));
                        descriptionText.setText(getString(R.string.booking_intro2_desc));
                        break;
                    case PlayIntroActivity.FROM_TRACK_RIDE:
                        headerText.setText(getString(R.string.trackride_intro2_title));
                        descriptionText.setText(getString(R.string.trackride_intro2_desc));
                        setupWifiText.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(eta)) {
                            etaText.setVisibility(View.VISIBLE);
                            etaText.setText(etaDescText);
                        }
                        break;
                }
                break;
            case 2:
                bannerImage.setImageResource(R.drawable.ic_intro_take_seat_b);
                switch (source) {
                    case PlayIntroActivity.FROM_BOOKING_FLOW:
                        headerText.setText(getString(R.string.booking_intro3_title));
                        descriptionText.setText(getString(R.string.booking_intro3_desc));
                        break;
                    case PlayIntroActivity.FROM_TRACK_RIDE:
                        headerText.setText(getString(R.string.trackride_intro3_title));
                        descriptionText.setText(getString(R.string.trackride_intro3_desc));
                        setupWifiText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(eta)) {
                            etaText.setVisibility(View.VISIBLE);
                            etaText.setText(etaDescText);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These read back the three values newInstance stored. A missing eta comes back null,
        // which TextUtils.isEmpty treats like an empty string, so the ETA line is left alone.
        int position = getArguments().getInt("position");
        int source = getArguments().getInt("source");
        String eta = getArguments().getString("eta");
        // The same layout is used for every page and source. attachToRoot is false because the
        // container attaches the returned view itself.
        View view = inflater.inflate(R.layout.play_intro_1, container, false);
        bannerImage = view.findViewById(R.id.imgBanner);
        headerText = view.findViewById(R.id.header);
        descriptionText = view.findViewById(R.id.description);
        setupWifiText = view.findViewById(R.id.setupWifi);
        etaText = view.findViewById(R.id.introEta);

        // This call must follow the findViewById calls above, since bindIntro writes straight to
        // those fields.
        bindIntro(position, source, eta);
        // The listener is set on every page, but it only gets taps where the link is left visible.
        setupWifiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SmartWiFiActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
