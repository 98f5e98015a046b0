/*
 * Shows a swipeable intro for fixed-route sharing, built from a list of TitleDescObj pages passed
 * in the launching intent. onCreate unwraps that list and then calls initViews, which wires the
 * buttons, page dots and pager. The list has to be in place first, because the adapter is built
 * from it. Page changes go through onPageSelected, which resets the previous dot and calls
 * showPage to mark the new one; currentPage records which dot is marked. IntroPagerAdapter
 * inflates one view per page and hands it to IntroPageHolder, which fills the view according to
 * its position, and either button closes the screen.
 */
package com.lorvinor.customer.share.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.intro.SelectViewPager;
import com.lorvinor.customer.share.models.TitleDescObj;

import java.util.ArrayList;
import java.util.HashMap;

import org.parceler.Parcels;

import yoda.utils.StringUtils;
import yoda.analytics.Analytics;
public class OSFixedRouteIntroActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * pageDots is sized from this array, and showPage indexes it by pager position, so page
     * positions at or beyond PAGE_IDS.length have no dot.
     */
    private static final int[] PAGE_IDS = {R.id.intro_page_1, R.id.intro_page_2};

    private SelectViewPager viewPager;
    private TextView gotItButton;
    private ImageView closeButton;
    /**
     * Filled in initViews in PAGE_IDS order, so pageDots[i] is the dot for pager position i.
     */
    private ImageView[] pageDots = new ImageView[PAGE_IDS.length];
    /**
     * Pages from the intent extra; stays null when there is no intent, and the adapter then
     * reports zero pages.
     */
    private ArrayList<TitleDescObj> introPages;
    /**
     * Index of the page whose dot is currently marked; onPageSelected reads it before showPage
     * overwrites it, which is how the old dot gets reset.
     */
    private int currentPage;

    /**
     * Must run after introPages is set, since the adapter captures that list when it is created
     * here.
     */
    private void initViews() {
        gotItButton = (TextView) findViewById(R.id.got_it);
        closeButton = (ImageView) findViewById(R.id.intro_close);
        for (int i = 0; i < PAGE_IDS.length; i++) {
            pageDots[i] = (ImageView) findViewById(PAGE_IDS[i]);
        }
        gotItButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        viewPager = (SelectViewPager) findViewById(R.id.intro_pager);
        viewPager.setAdapter(new IntroPagerAdapter(this, introPages));
        viewPager.addOnPageChangeListener(this);
        // Marks the first page's dot directly here rather than waiting for a page change.
        currentPage = 0;
        showPage(currentPage);
        // Logs the pop-up event each time initViews runs, which is once per onCreate, so a
        // recreated activity logs it again.
        trackIntroShown();
    }

    private void trackIntroShown() {
        HashMap<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("type", "share");
        Analytics.trackEvent("full screen pop-up shown", analyticsValues);
    }

    /**
     * Moves the pager to pageNumber, switches that page's dot to the marked image and records the
     * page in currentPage; positions with no dot still move the pager and update currentPage.
     */
    private void showPage(int pageNumber) {
        viewPager.setCurrentItem(pageNumber);
        // Pages past the number of dots are allowed, and this check keeps pageDots from being
        // indexed out of range, e.g. a third page at index 2 when there are two dots.
        if (pageNumber < pageDots.length) {
            pageDots[pageNumber].setImageResource(2131232197);
        }
        currentPage = pageNumber;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Order matters: the old dot is reset using currentPage before showPage replaces it with i.
     * For a swipe from 0 to 1, dot 0 is reset, dot 1 is marked and currentPage becomes 1.
     */
    @Override
    public void onPageSelected(int i) {
        // Set on selected of prev page to normal
        if (currentPage < pageDots.length) {
            pageDots[currentPage].setImageResource(2131232405);
        }

        showPage(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons only finish the activity; no result is set for the caller.
            case R.id.got_it:
                finish();
                break;
            case R.id.intro_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osfixed_route_intro);

        // When the intent is null, introPages stays null and the pager shows no pages.
        if (getIntent() != null) {
            introPages = (ArrayList<TitleDescObj>) Parcels.unwrap(getIntent().getParcelableExtra("fixed_route_intro_details"));
        }
        initViews();
        // Posted to the button's queue so the announcement runs after onCreate returns and the
        // view is attached.
        gotItButton.post(() -> AccessibilityUtils.announceResId(gotItButton, R.string.alert_ola_share_express));
    }

    /**
     * Serves one inflated view per page; the view itself is the page key, which is why
     * isViewFromObject compares by identity and destroyItem removes the object as a view.
     */
    private static class IntroPagerAdapter extends PagerAdapter {
        private ArrayList<TitleDescObj> pages;
        private Context context;
        private LayoutInflater inflater;

        public IntroPagerAdapter(Context context, ArrayList<TitleDescObj> pages) {
            this.context = context;
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With no pages, nothing is inflated and null is returned.
            if (getCount() == 0) {
                return null;
            }

            inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.ospass_intro_view, container, false);
            // The holder fills the view in its constructor; storing it as the tag keeps it tied to
            // that page view.
            view.setTag(new IntroPageHolder(context, view, position, pages.get(position)));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, which is the case when the intent carried no data.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Binds one TitleDescObj to a page view in its constructor, with the position choosing the
     * image and bullet style. Page 0 shows one centred bullet with no icon and hides the second
     * bullet. Page 1 shows up to two left-aligned bullets, each with its own leading drawable.
     * Positions from 2 on only get the title and subtitle, and the image and bullets keep their
     * layout defaults.
     */
    private static class IntroPageHolder {
        private ImageView shareImage;
        private TextView headerText;
        private TextView subHeaderText;
        private TextView firstBulletText;
        private TextView secondBulletText;

        IntroPageHolder(Context context, View view, int position, TitleDescObj introPage) {
            shareImage = (ImageView) view.findViewById(R.id.share_image);
            headerText = (TextView) view.findViewById(R.id.header_text);
            subHeaderText = (TextView) view.findViewById(R.id.sub_header_text);
            firstBulletText = (TextView) view.findViewById(R.id.text1);
            secondBulletText = (TextView) view.findViewById(R.id.text2);

            headerText.setText(introPage.title);
            // The subtitle row is collapsed when its text is empty, so it takes no space.
            if (StringUtils.isNotEmpty(introPage.subTitle)) {
                subHeaderText.setVisibility(View.VISIBLE);
                subHeaderText.setText(introPage.subTitle);
            } else {
                subHeaderText.setVisibility(View.GONE);
            }
            switch (position) {
                case 0:
                    shareImage.setImageDrawable(ContextCompat.getDrawable(context, 2131233396));
                    secondBulletText.setVisibility(View.GONE);
                    // The first bullet shows only if the list exists, has an entry and that entry
                    // is non-empty; otherwise it is gone.
                    if (introPage.bulletPoints != null && introPage.bulletPoints.size() > 0 && StringUtils.isNotEmpty(introPage.bulletPoints.get(0))) {
                        firstBulletText.setVisibility(View.VISIBLE);
                        firstBulletText.setGravity(Gravity.CENTER);
                        // Clears any compound drawable so page 0's bullet has no icon, unlike page
                        // 1.
                        firstBulletText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        firstBulletText.setText(introPage.bulletPoints.get(0));
                    } else {
                        firstBulletText.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    shareImage.setImageDrawable(ContextCompat.getDrawable(context, 2131233397));
                    if (introPage.bulletPoints != null && introPage.bulletPoints.size() > 0 && StringUtils.isNotEmpty(introPage.bulletPoints.get(0))) {
                        firstBulletText.setVisibility(View.VISIBLE);
                        firstBulletText.setGravity(Gravity.LEFT);
                        firstBulletText.setCompoundDrawablesWithIntrinsicBounds(2131233398, 0, 0, 0);
                        firstBulletText.setText(introPage.bulletPoints.get(0));
                    } else {
                        firstBulletText.setVisibility(View.GONE);
                    }

                    // Needs a size above 1 before reading index 1, so a list with one bullet hides
                    // the second row.
                    if (introPage.bulletPoints != null && introPage.bulletPoints.size() > 1 && StringUtils.isNotEmpty(introPage.bulletPoints.get(1))) {
                        secondBulletText.setVisibility(View.VISIBLE);
                        secondBulletText.setGravity(Gravity.LEFT);
                        secondBulletText.setCompoundDrawablesWithIntrinsicBounds(2131233399, 0, 0, 0);
                        secondBulletText.setText(introPage.bulletPoints.get(1));
                    } else {
                        secondBulletText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
