/*
 * Hosts the transfer and pay screens as tabs in a ViewPager. Moving to tab 2 by swiping or tapping
 * is checked against a "p2p" action block. currentPage holds the last allowed tab and is restored
 * on resume. EventBus events, received only between onStart and onStop, either switch pages or
 * open MerchantPayActivity with request code 3. A result of 100 for that request finishes the
 * host. Request 303, raised while handling a block, triggers a new block check when it returns.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.MerchantPayActivity;
import com.lorvinor.olamoneyrest.core.adapters.TransferPagerAdapter;
import com.lorvinor.olamoneyrest.core.events.CodeEvent;
import com.lorvinor.olamoneyrest.core.events.KeyValueEvent;
import com.lorvinor.olamoneyrest.core.events.ShowP2MFragmentEvent;
import com.lorvinor.olamoneyrest.core.events.ShowP2PviaP2MFragmentEvent;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class SendPayFragment extends Fragment {

    public static final String TAG = "SendPayFragment";

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TransferPagerAdapter pagerAdapter;

    /**
     * Index of the last page the user was allowed to stay on. It starts from the "page" argument,
     * or 0, and showPage uses it to put the pager back.
     */
    private int currentPage;

    /**
     * Handles the result of the "p2p" block check made when tab 2 is selected.
     */
    private AbstractActionBlocker blocker = new AbstractActionBlocker() {
        @Override
        protected void onBlocked(BlockDetail blockDetail) {
            // For any status other than "softblocked", the pager goes back to currentPage, which
            // still holds the previous tab because onPageSelected returned early. A soft block
            // instead records tab 2 so the user stays there.
            if (!"softblocked".equals(blockDetail.status)) {
                showPage(currentPage);
            } else {
                currentPage = 2;
            }

            // The block action is handed on with request code 303 and a fresh random request id,
            // so onActivityResult can start a new check when it returns.
            Utils.handleBlockAction(getActivity(), SendPayFragment.this, blockDetail.action, Utils.withRequestId(blockDetail.attr,
                    UUID.randomUUID().toString()), 303);
            return;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        protected void onBlockStateChanged(boolean blocked, String action) {
            // Moves to tab 2 when a block state change reports blocked, but only while the
            // fragment is added, since showPage needs its views.
            if (blocked && isAdded()) {
                showPage(2);
                currentPage = 2;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // In merchant mode, any page selection switches the adapter to its QR page.
            if (pagerAdapter.isMerchantMode()) {
                pagerAdapter.showQrPage();
            }
            // If applyActionBlock returns true for tab 2, currentPage is left unchanged so
            // onBlocked can go back to it.
            if (position == 2 && blocker.applyActionBlock("p2p", "p2p")) {
                //showing blocked
                return;
            }
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The listener is removed while the page and tab change, so a change made in code never runs
     * the block check or overwrites currentPage. It is added back afterwards. getTabAt returns
     * null for an index out of range.
     */
    private void showPage(int position) {
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(position);
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public static SendPayFragment newInstance(Bundle args) {
        SendPayFragment fragment = new SendPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the MerchantPayActivity launch. A result code of 100 from it closes
        // the host activity.
        if (requestCode == 3 && resultCode == 100) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (requestCode == 303) {
            blocker.checkBlockAsync(getContext());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation, then replaced by the "page" argument. getInt returns 0 when
        // that key is missing.
        currentPage = 0;
        if (getArguments() != null) {
            currentPage = getArguments().getInt("page");
        }
        View rootView = inflater.inflate(LayoutIds.fragment_send_pay, container, false);
        toolbar = rootView.findViewById(ViewIds.toolbar);
        tabLayout = rootView.findViewById(ViewIds.tab_layout);
        viewPager = rootView.findViewById(ViewIds.view_pager);
        pagerAdapter = new TransferPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so the tab fragments keep
        // their state while the user switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setupWithViewPager(viewPager);
        showPage(currentPage);
        return rootView;
    }

    /**
     * Starts a merchant payment. The event's key becomes the name, its value the merchant id, and
     * its code the source.
     */
    public void onEventMainThread(CodeEvent event) {
        Intent intent = new Intent(getContext(), MerchantPayActivity.class);
        intent.putExtra("payment_mode", "p2m");
        intent.putExtra("name", event.key);
        intent.putExtra("merchant_id", event.value);
        intent.putExtra("source", event.code);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the pager back on currentPage after returning, for example on tab 2 after a soft
        // block set it there.
        showPage(currentPage);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means the onEventMainThread methods
        // receive events only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(KeyValueEvent event) {
        // The number must be exactly 10 characters. For example, "98765" is rejected with a toast.
        // No digit check is made.
        if (TextUtils.isEmpty(event.value) || event.value.length() != 10) {
            Toast.makeText(getContext(), StringIds.not_valid_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getContext(), MerchantPayActivity.class);
        intent.putExtra("payment_mode", "p2p");
        intent.putExtra("name", event.key);
        intent.putExtra("phone_number", event.value);
        startActivityForResult(intent, 3);
    }

    public void onEventMainThread(ShowP2PviaP2MFragmentEvent event) {
        // This changes the page while the listener is attached, so the "p2p" block check runs as
        // if the user had selected tab 2.
        viewPager.setCurrentItem(2);
    }

    public void onEventMainThread(ShowP2MFragmentEvent event) {
        pagerAdapter.showMerchantPage();
    }
}
