/*
 * Shows a two-page introductory carousel for the share pass, with a page indicator, an optional
 * discount message and buttons to dismiss it or go to pass selection. onCreate unwraps the intro
 * items from the intent and calls bindViews, which wires the buttons, attaches IntroPagerAdapter
 * to the pager and shows page 0. Each swipe runs onPageSelected, which resets the previous page's
 * indicator before showPage marks the new one and updates the discount text. Button presses are
 * recorded under the SP carousel shown event.
 */
package com.lorvinor.customer.share.ui.passintro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lorvinor.customer.share.models.OlaSharePassIntro;
import com.lorvinor.customer.share.ui.activities.ChooseSharePassActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.parceler.Parcels;

import yoda.utils.StringUtils;
import yoda.analytics.Analytics;
public class OSPassIntroActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ImageView closeButton;
    private TextView getPassButton;
    private TextView discountText;
    private ArrayList<OlaSharePassIntro> introItems;
    /**
     * indicatorIds and pageIndicators run in parallel: slot i of the array holds the ImageView
     * found for id i. That gives two indicators, one for page index 0 and one for page index 1.
     */
    private int[] indicatorIds = new int[]{R.id.share_intro_page_1, R.id.share_intro_page_2};
    private ImageView[] pageIndicators = new ImageView[2];
    private String discountMessage;
    /**
     * Index of the page whose indicator is marked. onPageSelected uses it to unmark that indicator
     * before moving on.
     */
    private int currentPage;
    private SelectViewPager passPager;

    /**
     * Binds one intro item's header, sub header and two text lines into a page. It picks the page
     * image and the two lines' leading icons by position; positions other than 0 and 1 keep
     * whatever the layout defines.
     */
    private static class IntroPageHolder {
        private ImageView image;
        private TextView header;
        private TextView subHeader;
        private TextView text1;
        private TextView text2;

        IntroPageHolder(Context context, View view, int position, OlaSharePassIntro data) {
            this.image = (ImageView) view.findViewById(R.id.share_image);
            this.header = (TextView) view.findViewById(R.id.header_text);
            this.subHeader = (TextView) view.findViewById(R.id.sub_header_text);
            this.text1 = (TextView) view.findViewById(R.id.text1);
            this.text2 = (TextView) view.findViewById(R.id.text2);
            this.header.setText(data.header);
            this.subHeader.setText(data.subHeader);
            this.text1.setText(data.text1);
            this.text2.setText(data.text2);
            switch (position) {
                case 0:
                    this.image.setImageDrawable(ContextCompat.getDrawable(context, 2131233427));
                    // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom
                    // resources, where 0 means none, so only a left icon is set.
                    this.text1.setCompoundDrawablesWithIntrinsicBounds(2131233431, 0, 0, 0);
                    this.text2.setCompoundDrawablesWithIntrinsicBounds(2131233432, 0, 0, 0);
                    return;
                case 1:
                    this.image.setImageDrawable(ContextCompat.getDrawable(context, 2131233428));
                    this.text1.setCompoundDrawablesWithIntrinsicBounds(2131233424, 0, 0, 0);
                    this.text2.setCompoundDrawablesWithIntrinsicBounds(2131233430, 0, 0, 0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Builds each page from the intro item at its position. A null item list counts as zero pages.
     */
    private static class IntroPagerAdapter extends PagerAdapter {
        private ArrayList<OlaSharePassIntro> items;
        private LayoutInflater inflator;
        private Context context;

        public IntroPagerAdapter(Context context, ArrayList<OlaSharePassIntro> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (getCount() == 0) {
                return null;
            }
            this.inflator = LayoutInflater.from(this.context);
            View view = this.inflator.inflate(R.layout.ospass_intro_view, container, false);
            // The holder fills the page when it is constructed and is stored as the view's tag.
            view.setTag(new IntroPageHolder(this.context, view, position, this.items.get(position)));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void bindViews() {
        this.getPassButton = (TextView) findViewById(R.id.get_your_pass);
        this.closeButton = (ImageView) findViewById(R.id.intro_close);
        this.discountText = (TextView) findViewById(R.id.discount_text);
        // Looks up one indicator per id, so both ids must exist in the activity layout.
        for (int i = 0; i < this.indicatorIds.length; i++) {
            this.pageIndicators[i] = (ImageView) findViewById(this.indicatorIds[i]);
        }
        this.getPassButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.passPager = (SelectViewPager) findViewById(R.id.share_pager);
        // The adapter reads introItems as set in onCreate; a null list gives an empty pager.
        this.passPager.setAdapter(new IntroPagerAdapter(this, this.introItems));
        this.passPager.addOnPageChangeListener(this);
        // currentPage must hold a valid index before the first onPageSelected, which unmarks the
        // indicator at that index.
        this.currentPage = 0;
        showPage(0);
    }

    private void showPage(int page) {
        this.passPager.setCurrentItem(page);
        // Marks this page's indicator with the selected image. The previous page's indicator is
        // reset by onPageSelected.
        this.pageIndicators[page].setImageResource(2131232197);
        this.currentPage = page;
        // The message view is updated only when this page's item has a non-empty discount text;
        // otherwise the view is left as it was.
        if (this.introItems != null && StringUtils.isNotEmpty(this.introItems.get(page).mDiscountText)) {
            this.discountMessage = ((OlaSharePassIntro) this.introItems.get(page)).mDiscountText;
            this.discountText.setVisibility(View.VISIBLE);
            this.discountText.setText(this.discountMessage);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        // Swiping from page 0 to page 1 unmarks indicator 0 here. showPage then marks indicator 1
        // and sets currentPage to 1.
        this.pageIndicators[this.currentPage].setImageResource(2131232405);
        showPage(page);
    }

    private void trackAction(String action) {
        HashMap<String,String> props = new HashMap<>();
        // Every press is reported under one event name, and the action value tells dismiss and
        // get-your-pass apart.
        props.put("SP action taken", action);
        Analytics.trackEvent("SP carousel shown", props);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intro_close:
                trackAction("dismissed");
                finish();
                return;
            case R.id.get_your_pass:
                trackAction("get your pass");
                Intent chooseSharePassIntent = new Intent(this, ChooseSharePassActivity.class);
                // Marks the pass selection screen as opened from this carousel.
                chooseSharePassIntent.putExtra("pass_entry_source", "carousel");
                startActivity(chooseSharePassIntent);
                // Finished after the launch, so going back from pass selection does not return to
                // the carousel.
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ospass_intro);
        if (getIntent() != null) {
            // Unwraps the item list packed with Parceler under pass_intro_details. It stays null
            // when the extra is missing.
            this.introItems = (ArrayList) Parcels.unwrap(getIntent().getParcelableExtra("pass_intro_details"));
        }
        bindViews();
        // Posting to the button's queue defers the accessibility announcement until after onCreate
        // has returned and the screen is being shown.
        this.getPassButton.post(() -> AccessibilityUtils.announceResId(getPassButton, R.string.alert_ola_share_pass));
    }
}
