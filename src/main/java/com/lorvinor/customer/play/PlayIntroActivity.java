/*
 * Hosts the intro pager and decides which variant of it to show. onCreate reads the source and ETA
 * from the launching intent, and records in default shared preferences that the booking or
 * track-ride intro was seen. On a repeat track-ride visit it switches the source to the
 * single-page completed variant, with no indicator and no book button. The pager adapter reads the
 * source and eta fields each time it builds a page, so both must be settled before the adapter is
 * attached. The book button opens a custom-scheme link carrying the category and the coordinates
 * passed in by the booking flow.
 */
package com.lorvinor.customer.play;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.widgets.ViewPagerIndicator;
import com.lorvinor.customer.ui.widgets.zones.OlaTitleBar;

import yoda.utils.StringUtils;

public class PlayIntroActivity extends AppCompatActivity implements
        View.OnClickListener {

    private TextView bookButton;
    private ViewPagerIndicator pageIndicator;
    private SharedPreferences preferences;

    /**
     * SOURCE keys both the intent extra and the saved-state entry. The FROM_ values are the
     * sources that ChildIntroFragment switches on.
     */
    public static final String SOURCE = "source";
    public static final int FROM_BOOKING_FLOW = 1;
    public static final int FROM_TRACK_RIDE = 2;
    public static final int FROM_COMPLETED_FRAGMENT = 3;
    /**
     * Preference keys set to true once the matching intro has been shown.
     */
    private static final String BOOKING_INTRO = "booking_intro_seen";
    private static final String TRACKRIDE_INTRO = "trackride_intro_seen";
    public static final String ETA = "eta";

    /**
     * These are filled only on the non-track-ride path. onClick uses them to build the book link,
     * and they stay null otherwise.
     */
    private LatLng pickUpLocation;
    private LatLng dropLocation;
    private String eta;
    private int source;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_intro);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        findViewById(R.id.btn_book).setOnClickListener(this);
        ViewPager viewPager = findViewById(R.id.view_pager);
        OlaTitleBar titleBar = findViewById(R.id.title_bar);
        // The title bar's left icon reports its clicks to this activity's onClick, which closes
        // the screen.
        titleBar.setOnLeftIconClickListener(this);
        bookButton = findViewById(R.id.btn_book);
        pageIndicator = findViewById(R.id.navigation_indicator);
        if (getIntent() != null) {
            Intent intent = getIntent();
            // A missing extra counts as the booking flow, and any value other than track ride
            // takes the booking branch below with three pages.
            source = intent.getIntExtra(SOURCE, FROM_BOOKING_FLOW);
            eta = intent.getStringExtra(ETA);
            if (FROM_TRACK_RIDE == source) {
                // After recreation, the saved source decides, so the user keeps the variant that
                // was on screen even though the seen flag was written on first creation. On a
                // fresh start, the stored flag decides. Example: on the first visit the flag is
                // false, so three pages show and the flag is set; on the next visit the flag is
                // true, so one completed page shows.
                if (savedInstanceState != null
                        ? savedInstanceState.getInt(SOURCE) == FROM_COMPLETED_FRAGMENT
                        : getBooleanPref(TRACKRIDE_INTRO)) {
                    source = FROM_COMPLETED_FRAGMENT;
                    pageIndicator.setVisibility(View.GONE);
                    bookButton.setVisibility(View.GONE);
                } else {
                    setBooleanPref(TRACKRIDE_INTRO, true);
                    pageIndicator.setVisibility(View.VISIBLE);
                    bookButton.setVisibility(View.GONE);
                }
            } else {
                // Booking extras are read only here, and categoryId decides whether the book link
                // carries any of them.
                pickUpLocation = intent.getParcelableExtra("pick_up_location");
                dropLocation = intent.getParcelableExtra("drop_location");
                categoryId = intent.getStringExtra("CATEGORY_ID");
                setBooleanPref(BOOKING_INTRO, true);
                pageIndicator.setVisibility(View.VISIBLE);
                bookButton.setVisibility(View.VISIBLE);
            }
        }

        // The adapter is created after source is final, because getCount and getItem read it live.
        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);

    }

    /**
     * apply commits asynchronously, but the in-memory value changes at once, so a read right after
     * it sees the new value.
     */
    private void setBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private boolean getBooleanPref(String key) {
        // An unset key reads as false, so the first launch counts as unseen.
        return preferences.getBoolean(key, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the source, which may have been rewritten, lets onCreate restore the same variant
        // after recreation.
        outState.putInt(SOURCE, source);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_book:
                // Parameters are appended only when a category id is present, so coordinates
                // without a category are dropped. Example: category c1 with a drop at 12.9, 77.6
                // and no pickup appends &category=c1&drop_lat=12.9&drop_lng=77.6.
                String url = "olacabs://app/launch?landing_page=bk";
                if (StringUtils.isNotEmpty(categoryId)) {
                    url += ("&category=" + categoryId);
                    if (null != dropLocation) {
                        url += "&drop_lat=" + dropLocation.latitude;
                        url += "&drop_lng=" + dropLocation.longitude;
                    }

                    if (null != pickUpLocation) {
                        url += "&lat=" + pickUpLocation.latitude;
                        url += "&lng=" + pickUpLocation.longitude;
                    }
                }
                Uri parse = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, parse));
                break;
            case R.id.title_bar_drawable_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The adapter is an inner class, not a static one, so it reads the activity's current source
     * and eta.
     */
    public class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The completed variant has one page and every other source has three, which match
            // positions 0 to 2 in bindIntro.
            return source == FROM_COMPLETED_FRAGMENT ? 1 : 3;

        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own fragment with the same source and eta. FragmentPagerAdapter
            // only calls getItem when the fragment manager holds no fragment for that position.
            Fragment fragment = ChildIntroFragment.newInstance(position, source, eta);
            return fragment;
        }
    }

}
