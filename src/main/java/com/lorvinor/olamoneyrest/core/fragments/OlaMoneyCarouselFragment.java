package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.adapters.GraphicsPagerAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;

/**
 * Paged carousel with a dot indicator. Both the call-to-action and close buttons log how many
 * pages were seen and finish the host activity.
 */
public class OlaMoneyCarouselFragment extends Fragment implements View.OnClickListener {
    private LinearLayout dotsContainer;
    /**
     * One-based count of the furthest page reached. It starts at 1 because the first page shows on
     * open, and it holds values up to 127.
     */
    private byte currentPage = 1;

    public static final String TAG = "OlaMoneyCarouselFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_carousel, container, false);
        ViewPager pager = view.findViewById(ViewIds.carousel_pager);
        dotsContainer = view.findViewById(ViewIds.page_indicator);
        GraphicsPagerAdapter adapter = new GraphicsPagerAdapter(getFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);
        view.findViewById(ViewIds.carousel_cta).setOnClickListener(this);
        view.findViewById(ViewIds.carousel_close).setOnClickListener(this);
        return view;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        private int selectedPage;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int page) {
            // Move the highlighted dot to the selected page and remember the furthest page viewed
            View selectedView = dotsContainer.getChildAt(selectedPage);
            // The highlighted dot is moved to the new index. It is read before removal because
            // removing it shifts the later children. For example, going from page 0 to page 2
            // removes the dot at 0 and inserts it at 2.
            dotsContainer.removeViewAt(selectedPage);
            dotsContainer.addView(selectedView, page);
            selectedPage = page;
            // page is zero-based. currentPage only grows, so swiping back never lowers the logged
            // count. A position of 128 would wrap to -128 in the byte cast.
            int position = page + 1;
            if (position > currentPage) {
                currentPage = (byte) position;
            }
        }

    };


    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this fragment's TAG before the view is torn down.
        OlaClient.getInstance(getContext()).cancelRequests(new VolleyTag(null, OlaMoneyCarouselFragment.TAG, null));
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.carousel_cta) {

            OMSessionInfo.getInstance().tagEvent("carousel cta clicked", new HashMap<String, String>() {{
                put("carousel pages viewed attribute", String.valueOf(currentPage));
            }});

            if (getActivity() != null) {
                try {
                    // The target activity is looked up by name at runtime. If the class is
                    // missing, the host activity just finishes without opening anything.
                    Intent intent = new Intent(requireContext(), Class.forName
                            (OMSessionInfo.getInstance().isNewAppEnabled() ?
                                    "yoda.rearch.core.NewMainActivity" : "com.lorvinor.customer.ui.MainActivity"));
                    intent.putExtra("from_om_carousel", true);
                    startActivity(intent);
                    getActivity().finish();
                } catch (ClassNotFoundException e) {
                    getActivity().finish();
                }
            }
        } else if (id == ViewIds.carousel_close) {
            OMSessionInfo.getInstance().tagEvent("carousel dismissed", new HashMap<String, String>() {{
                put("carousel pages viewed attribute", String.valueOf(currentPage));
            }});
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

    }
}
