/*
 * Hosts a tabbed inbox with one NotificationListFragment page per notification tag, and serves as
 * the NotificationHost that those fragments call back into. Tags come from a string-array
 * resource, replaced by the configuration response's tag list when that list exists and is
 * non-empty. Fragments register themselves on attach. The activity refreshes every registered
 * fragment on resume and on each page change, and asks the newly selected page to log its visible
 * messages as viewed. It also shares one RecyclerView view pool, starts the communication hub on
 * start, and stores a visited flag on stop.
 */
package com.lorvinor.customer.commhub.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.notification.listeners.NotificationHost;
import com.lorvinor.customer.notification.listeners.RefreshableFragment;
import com.lorvinor.customer.commhub.utils.CommunicationHubManager;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationInboxActivity extends AppCompatActivity implements NotificationHost {

    private NotificationPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CustomerSession appConfig;
    private ArrayList<String> notificationTags;
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Holds the last ViewPager scroll state, not a page index; 0 is SCROLL_STATE_IDLE, which
     * isCurrentPage requires.
     */
    private int currentPage = 0;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Filled by registerListener and emptied by unregisterListener; a fragment appears at most
     * once.
     */
    private ArrayList<RefreshableFragment> fragmentListeners = new ArrayList<>();

    private void refreshListeners() {
        for (RefreshableFragment fragment : fragmentListeners) {
            fragment.refresh();
        }
    }

    /**
     * Sets the flag that NotificationListFragment reads to choose between first-time and regular
     * empty-state text; apply writes it asynchronously.
     */
    private void markInboxVisited() {
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("already_visited_comm_hub", true);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(backClickListener);
        appConfig = AppComponent.getInstance(this).getAppConfig();
        // The resource tags are loaded before the adapter is created because getCount reads this
        // list.
        notificationTags = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.notification_tags)));
        pagerAdapter = new NotificationPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                currentPage = state;
            }

            @Override
            public void onPageSelected(int position) {
                refreshListeners();
                // instantiateItem returns the fragment the FragmentManager already holds for that
                // position, or builds one through getItem, which always creates
                // NotificationListFragment.
                NotificationListFragment notificationListFragment = (NotificationListFragment) pagerAdapter.instantiateItem(viewPager, position);
                notificationListFragment.markVisibleMessagesViewed();
            }

            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }
        });
        // Replacing the list after setAdapter needs notifyDataSetChanged so the pager picks up the
        // new count and pages; the configuration's list object is used directly.
        if (appConfig.getConfigurationResponse() != null && appConfig.getConfigurationResponse().mNotificationTags != null
                && appConfig.getConfigurationResponse().mNotificationTags.size() > 0) {
            notificationTags = appConfig.getConfigurationResponse().mNotificationTags;
            pagerAdapter.notifyDataSetChanged();
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Done after the final tag list is set, so tab titles come from getPageTitle on the
        // current tags.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommunicationHubManager.getInstance(getApplicationContext()).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        markInboxVisited();
    }

    /**
     * Created lazily on first request and shared by every page's RecyclerView, so rows recycled in
     * one tab can be reused in another.
     */
    @Override
    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        if (recycledViewPool == null) {
            recycledViewPool = new RecyclerView.RecycledViewPool();
        }
        return recycledViewPool;
    }

    /**
     * True only if the fragment sits at the pager's current item and the pager is idle; during a
     * swipe or settle it returns false.
     */
    @Override
    public boolean isCurrentPage(NotificationListFragment fragment) {
        int currentItem = viewPager.getCurrentItem();
        return pagerAdapter.instantiateItem(viewPager, currentItem) == fragment && currentPage == 0;
    }

    @Override
    public void registerListener(NotificationListFragment fragment) {
        // The contains check keeps a repeated attach from registering a fragment twice, so
        // refreshListeners calls it once.
        if (!fragmentListeners.contains(fragment)) {
            fragmentListeners.add(fragment);
        }
    }

    @Override
    public void unregisterListener(NotificationListFragment fragment) {
        if (fragmentListeners.contains(fragment)) {
            fragmentListeners.remove(fragment);
        }
    }

    /**
     * Builds one page per entry of the current notificationTags, each fragment created with that
     * tag as its argument.
     */
    private class NotificationPagerAdapter extends FragmentPagerAdapter {

        NotificationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return notificationTags.size();
        }

        @Override
        public Fragment getItem(int position) {
            return NotificationListFragment.newInstance(notificationTags.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the end fall back to the first tag's title.
            if (position < notificationTags.size()) {
                return notificationTags.get(position);
            }
            return notificationTags.get(0);
        }
    }
}
