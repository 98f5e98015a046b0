/*
 * Pages recharge plans by category: each key of the map is a tab, and each page is a vertical
 * RecyclerView showing that key's plans through a PlanAdapter. Titles are copied from the map's
 * keys once, in the LinkedHashMap's insertion order, so the tabs follow the order in which the
 * caller filled the map. The chosen plan's amount, the column count and the select listener are
 * handed to every page's PlanAdapter.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class RechargePagerAdapter extends PagerAdapter {

    private Context context;
    private RechargeTypeEnum rechargeType;
    private LinkedHashMap<String, List<PlanWrapper>> plansByTitle;
    private String[] titles;
    private int columnCount;
    private PlanAdapter.PlanSelectListener selectListener;
    /**
     * -1 means there is no amount to preselect.
     */
    private int rechargeAmount = -1;

    public RechargePagerAdapter(Context context, RechargeTypeEnum rechargeType, LinkedHashMap<String, List<PlanWrapper>>
            plansByTitle, PlanWrapper plan, int columnCount, PlanAdapter.PlanSelectListener selectListener) {
        if (context == null) {
            throw new IllegalArgumentException("Context passed was null");
        }
        this.context = context;
        this.rechargeType = rechargeType;
        this.plansByTitle = plansByTitle;
        this.columnCount = columnCount;
        // A null plan and a non-positive amount both map to -1; a plan of 0 becomes -1, while 199
        // stays 199.
        rechargeAmount = (plan == null || plan.getRechargeAmount() <= 0) ? -1 : plan.getRechargeAmount();
        this.selectListener = selectListener;
        // plansByTitle must be non-null here. The titles array is a snapshot, so keys added to the
        // map later get no page.
        Set<String> titleSet = this.plansByTitle.keySet();
        titles = titleSet.toArray(new String[titleSet.size()]);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions get a fixed fallback title instead of an exception.
        return (position < 0 || position >= titles.length) ? "Untitled" : titles[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh RecyclerView is built each time a page is created and none is cached, so
        // destroyItem only has to remove it.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new PlanAdapter(context, rechargeType, plansByTitle.get(titles[position]),
                position, columnCount, rechargeAmount, selectListener));
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
