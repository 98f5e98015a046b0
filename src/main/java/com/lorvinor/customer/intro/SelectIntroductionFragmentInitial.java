/*
 * Shows one page of the Select introduction carousel. onCreate reads the page index and landing
 * page from the arguments. onCreateView picks the trial or full carousel list from the profile's
 * membership, fills that page's title and subtitle, and records the user type. Only page 0 logs
 * the first-screen event, using the user type set just before it.
 */
package com.lorvinor.customer.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.select.model.SelectBenefitItem;

import java.util.HashMap;
import java.util.List;

import yoda.analytics.Analytics;
public class SelectIntroductionFragmentInitial extends Fragment {
    private TextView subTextView;
    private TextView titleView;
    private int pageIndex = 0;
    private SelectIntroResources resourceProvider;
    private AppComponent appManager;
    private UserProfile selectDataHolder;
    private String landingPage;
    private String userType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; page_index defaults to 0 when absent.
        appManager = ((OlaApp) getActivity().getApplication()).getAppComponent();
        selectDataHolder = appManager.getCustomerProfile();
        pageIndex = getArguments().getInt("page_index", 0);
        landingPage = getArguments().getString("landing_page");
        resourceProvider = new SelectIntroResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_introduction_initial, container, false);
        titleView = rootView.findViewById(R.id.select_intro_description_title);
        subTextView = rootView.findViewById(R.id.select_intro_description_sub_title);
        if (selectDataHolder.getSelectData() != null) {
            // Only unsubscribed trial members see the trial carousel; subscribed trial members and
            // every other type get the full one. With no Select data, no text is bound and the
            // user type is N/A.
            if ("TRIAL".equalsIgnoreCase(selectDataHolder.getSelectData().mMembershipType) && !selectDataHolder.getSelectData().isSubscribed) {
                bindTrialCarousel();
            } else {
                bindFullCarousel();
            }
        } else {
            userType = "N/A";
        }
        // This fires on every onCreateView of the first page, so recreating its view logs the first screen again.
        if (pageIndex == 0) {
            trackFirstScreenShown();
        }
        return rootView;
    }

    private void bindFullCarousel() {
        // Unlike the activity, the list is indexed directly by page, so page 2 reads item 2. The
        // fallback subtitle is the same text on every page.
        List<SelectBenefitItem> listSelectIntro = appManager.getSelectConfig().getSelectCarouselFull();
        if (listSelectIntro != null) {
            titleView.setText(listSelectIntro.get(pageIndex).title);
            subTextView.setText(listSelectIntro.get(pageIndex).para);
        } else {
            titleView.setText(resourceProvider.getBenefitTitle(pageIndex));
            subTextView.setText(getResources().getString(R.string.join_ola__select_sub_text1));
        }
        userType = "Potential Paying User";
    }

    private void bindTrialCarousel() {
        List<SelectBenefitItem> listSelectIntro = appManager.getSelectConfig().getSelectCarouselTrial();
        if (listSelectIntro != null) {
            titleView.setText(listSelectIntro.get(pageIndex).title);
            subTextView.setText(listSelectIntro.get(pageIndex).para);
        } else {
            titleView.setText(resourceProvider.getBenefitTitle(pageIndex));
            subTextView.setText(getResources().getString(R.string.start_free_trail_sub_text1));
        }
        userType = "Free Trial User";
    }

    /**
     * userType must be set before this runs, and onCreateView sets it on each path.
     */
    private void trackFirstScreenShown() {
        HashMap<String, String> params = new HashMap<>();
        params.put("User Type",userType);
        params.put("LandingFlow",landingPage);
        Analytics.trackEvent("Ola Select On-Boarding First Screen Shown", params);
    }

}
