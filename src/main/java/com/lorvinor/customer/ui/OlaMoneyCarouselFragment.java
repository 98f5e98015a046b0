/*
 * Onboarding carousel fragment with a pager, a row of page indicators and two buttons. Page
 * changes move the active indicator and raise a counter of the furthest page reached. Both buttons
 * attach that counter to their analytics event. The recharge button then opens MainActivity with a
 * flag and finishes the host, and the close button just finishes it.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvinor.customer.R;
import com.lorvinor.olamoneyrest.core.adapters.GraphicsPagerAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import yoda.analytics.AnalyticsTracker;

import java.util.HashMap;

public class OlaMoneyCarouselFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "OlaMoneyCarouselFragment";

    private LinearLayout pageIndicatorLayout;
    /**
     * 1-based count of the furthest page reached; it starts at 1 because the first page is visible
     * on open.
     */
    private byte pagesViewed = 1;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int lastPage;

        @Override
        public void onPageSelected(int pageNumber) {
            // move the active indicator to the selected position
            View indicatorView = pageIndicatorLayout.getChildAt(lastPage);
            // Removing the child at lastPage and reinserting it at pageNumber shifts the others.
            // For example, going from 0 to 2 turns order A,B,C into B,C,A, so A sits at position
            // 2.
            pageIndicatorLayout.removeViewAt(lastPage);
            pageIndicatorLayout.addView(indicatorView, pageNumber);

            lastPage = pageNumber;
            // Converts the 0-based index to a count and keeps the maximum, so swiping to index 3
            // and back to 1 leaves 4.
            if (++pageNumber > pagesViewed) pagesViewed = (byte) pageNumber;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ola_money_onboarding_fragment, container, false);

        ViewPager carousel = (ViewPager) view.findViewById(R.id.intro_graphics);
        pageIndicatorLayout = (LinearLayout) view.findViewById(R.id.page_indicator);

        carousel.setAdapter(new GraphicsPagerAdapter(getFragmentManager()));
        carousel.addOnPageChangeListener(pageChangeListener);
        view.findViewById(R.id.recharge_button).setOnClickListener(this);
        view.findViewById(R.id.img_btn_close).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels OlaClient requests tagged with this fragment's TAG before the view is torn down.
        OlaClient.getInstance(getContext()).cancelRequestWithTag(new VolleyTag(null, TAG, null));
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_button:
                AnalyticsTracker.track("carousel cta clicked",
                        new HashMap<String, String>() {{
                            put("carousel pages viewed attribute", String.valueOf(pagesViewed));
                        }});

                // The activity can be null once the fragment is detached; then only the event is
                // logged.
                if (getActivity() != null) {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("from_om_carousel", true);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
            case R.id.img_btn_close:
                AnalyticsTracker.track("carousel dismissed",
                        new HashMap<String, String>() {{
                            put("carousel pages viewed attribute", String.valueOf(pagesViewed));
                        }});

                if (getActivity() != null) getActivity().finish();
                break;
        }
    }
}
