/*
 * Shows loaded recharge plans as tabs, one tab per category, under a toolbar that becomes the
 * activity's action bar. Plans arrive as a PlansLoadedEvent on the default EventBus while the
 * fragment is between onStart and onStop. The handler strips null plans and empty categories, then
 * gives the rest to a RechargePagerAdapter bound to the ViewPager and TabLayout. A plan reported
 * through the adapter's select listener goes back out on the bus as a PlanSelectedEvent with its
 * position.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.adapters.PlanAdapter;
import com.lorvinor.olamoneyrest.core.adapters.RechargePagerAdapter;
import com.lorvinor.olamoneyrest.core.events.PlanSelectedEvent;
import com.lorvinor.olamoneyrest.core.events.PlansLoadedEvent;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PlanFragment extends Fragment {
    public static final String TAG = "PlanFragment";

    private Toolbar toolbar;
    private TextView titleText;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private RechargeTypeEnum rechargeType;

    /**
     * Stores the type under the "operator_type" key that onCreateView reads back; fragment
     * arguments survive re-creation.
     */
    public static PlanFragment newInstance(RechargeTypeEnum rechargeType) {
        PlanFragment planFragment = new PlanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("operator_type", rechargeType);
        planFragment.setArguments(bundle);
        return planFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the toolbar field is already bound. Only an
        // AppCompatActivity host can take it as its action bar, and it then gets a back arrow as
        // the up indicator.
        if (getActivity() != null && (getActivity() instanceof AppCompatActivity)) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(DrawableIds.ic_back);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutIds.fragment_plan, container, false);
        toolbar = contentView.findViewById(ViewIds.toolbar);
        titleText = contentView.findViewById(ViewIds.title_text);
        tabLayout = contentView.findViewById(ViewIds.tab_layout);
        viewPager = contentView.findViewById(ViewIds.view_pager);
        if (getArguments() != null) {
            rechargeType = (RechargeTypeEnum) getArguments().getSerializable("operator_type");
        }
        // Both a missing bundle and a missing key end here, with mobile recharge as the default.
        if (rechargeType == null)
            rechargeType = RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
        titleText.setText(getString(StringIds.plans_title));
        return contentView;
    }


    /**
     * Forwards a selection only when the plan exists and its amount is above zero, so a plan with
     * amount 0 is dropped silently.
     */
    private PlanAdapter.PlanSelectListener planSelectListener = new PlanAdapter.PlanSelectListener() {
        @Override
        public void onPlanSelected(PlanWrapper planWrapper, int position) {
            if (planWrapper != null && planWrapper.getRechargeAmount() > 0)
                EventBus.getDefault().post(new PlanSelectedEvent(planWrapper, position));
        }
    };


    /**
     * EventBus delivers this on the main thread because of the method name. It removes the event
     * as sticky first, so a later register in onStart does not deliver the same plans again.
     */
    public void onEventMainThread(PlansLoadedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        LinkedHashMap<String, List<PlanWrapper>> plansByCategory = event.plansByCategory;
        if (plansByCategory == null) {
            Toast.makeText(getContext(), StringIds.plans_not_available, Toast.LENGTH_SHORT).show();
        } else {
            // Drop invalid plans and categories left without any plan
            Iterator<String> iterator = plansByCategory.keySet().iterator();
            // Uses an explicit iterator so that removing a category does not break the traversal
            // of the LinkedHashMap.
            while (iterator.hasNext()) {
                String category = iterator.next();
                List<PlanWrapper> planList = event.plansByCategory.get(category);
                if (planList != null) {
                    // Changes the list held in the event. After a removal, i steps back so the
                    // element that shifted into slot i is still checked: for [A, null, B] the null
                    // is removed, i returns to 1, and B is examined.
                    for (int i = 0; i < planList.size(); i++) {
                        PlanWrapper planWrapper = planList.get(i);
                        if (planWrapper == null || planWrapper.mPlan == null)
                            planList.remove(i--);
                    }

                    if (planList.isEmpty())
                        iterator.remove();
                } else {
                    iterator.remove();
                }
            }

            // Filtering can empty a map that was not null, and that case gets the same
            // not-available toast.
            if (event.plansByCategory.isEmpty()) {
                Toast.makeText(getContext(), StringIds.plans_not_available, Toast.LENGTH_SHORT).show();
            } else {
                RechargePagerAdapter rechargePagerAdapter = new RechargePagerAdapter(getActivity(), rechargeType, event.plansByCategory, event.selectedPlan, event.selectedIndex, planSelectListener);
                viewPager.setAdapter(rechargePagerAdapter);
                // Keeps one page on each side of the current tab alive.
                viewPager.setOffscreenPageLimit(1);
                tabLayout.setupWithViewPager(viewPager);
                Utils.hideKeyboard(getActivity());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because it is registered only while started, non-sticky events posted while the fragment
        // is stopped are missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
