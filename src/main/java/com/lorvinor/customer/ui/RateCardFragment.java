/*
 * Shows the rate card as a web page loaded from the pricing endpoint. When the network is
 * available, onCreateView builds the URL from the base URL with the latitude and longitude from
 * the arguments, the API version and an optional user id. It then loads that URL in a
 * JavaScript-enabled WebView that keeps every link inside itself and hides the spinner when a page
 * finishes. When offline, it shows a no-internet dialog instead. newInstance stores the insets and
 * location, and onViewCreated turns the top inset into top padding.
 */
package com.lorvinor.customer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.config.BuildConfiguration;

import java.util.ArrayList;
import java.util.Arrays;

import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

public class RateCardFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private ScreenInsets windowInsets;
    /**
     * Held so onDestroyView can dismiss the dialog when the view goes away.
     */
    private AlertDialog dialog;

    /**
     * Takes the title first and the text second, the reverse of OffersFragment's showDialog.
     */
    private void showDialog(String title, String text) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        dialog = new AlertDialog.Builder(getActivity()).setView(view)
                .create();
        ((TextView) view.findViewById(R.id.item_header)).setText(title);
        ((TextView) view.findViewById(R.id.item_message)).setText(text);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The profile is read only to add the user_id parameter below.
        UserProfile customerProfile = ((OlaApp)getActivity().getApplication()).getAppComponent().getCustomerProfile();
        View view = inflater.inflate(R.layout.fragment_rate_card, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).goBack();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.emptyView);
        if(com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            Bundle bundle = getArguments();
            // Both values default to 0.0. getDouble also returns 0.0 when a key is missing, so a
            // fragment created without a location requests the rate card for lat 0.0 and lng 0.0.
            double latitude = 0.0, longitude = 0.0;
            if(bundle != null) {
                latitude = bundle.getDouble("lat");
                longitude = bundle.getDouble("lng");
            }
            // Coordinates are written with String.valueOf, so a latitude of 12.5 is sent as
            // "12.5".
            Uri.Builder uri = Uri.parse(BuildConfiguration.baseUrl + "v3/pricing/rate_card_details").buildUpon()
                    .appendQueryParameter("lat", String.valueOf(latitude))
                    .appendQueryParameter("lng", String.valueOf(longitude))
                    .appendQueryParameter("api_ver", "v1");
            // user_id is added only when a profile exists and its id is non-empty. Otherwise the
            // request carries no user.
            if (customerProfile != null && StringUtils.isNotEmpty(customerProfile.getUserId()))
                uri.appendQueryParameter("user_id", customerProfile.getUserId());
            uri.build();
            webView = (WebView) view.findViewById(R.id.webViewRateCard);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Calling toString on the builder produces the assembled URL with all the query
            // parameters added above.
            webView.loadUrl(uri.toString());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Any finished page hides the spinner. The check only avoids setting it again
                    // once it is gone.
                    if(progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded in this same WebView, and returning true tells the
                    // WebView the load has been handled here.
                    view.loadUrl(url);
                    return true;
                }
            });
        } else {
            showDialog(getString(R.string.failure_header_uh_oh),
                    getString(R.string.no_internet_dialog_text));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Wraps the dialog in a list for the shared helper, so a dialog still showing is closed
        // with the view.
        com.lorvinor.customer.utils.StringUtils.dismissDialogs(new ArrayList<Dialog>(Arrays.asList(dialog)));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // windowInsets is set only through newInstance. Its top value becomes top padding on the
        // root view; after the system recreates the fragment, the top value kept in the arguments is used.
        if (windowInsets != null) {
            applyWindowInsets(windowInsets);
        } else if (getArguments() != null) {
            getView().setPadding(0, getArguments().getInt("inset_top"), 0, 0);
            getView().requestLayout();
        }
    }

    private void applyWindowInsets(ScreenInsets windowInsets) {
        // Only the top inset is applied. Left, right and bottom padding are reset to zero.
        getView().setPadding(0, windowInsets.top, 0, 0);
        getView().requestLayout();
    }

    public static RateCardFragment newInstance(ScreenInsets windowInsets, Location location) {
        RateCardFragment rateCardContainerFragment = new RateCardFragment();
        rateCardContainerFragment.windowInsets = windowInsets;
        Bundle args = new Bundle();
        // inset_top is stored only when insets are given. Without it, onViewCreated pads by
        // getInt's default of 0.
        if (windowInsets != null) {
            args.putInt("inset_top", windowInsets.top);
        }
        // Latitude and longitude are stored together or not at all.
        if (location != null) {
            args.putDouble("lat", location.getLatitude());
            args.putDouble("lng", location.getLongitude());
        }
        rateCardContainerFragment.setArguments(args);
        return rateCardContainerFragment;
    }
}
