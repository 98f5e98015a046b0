/*
 * Shows onboarding screens, passed in the launching intent as a parcelable list under
 * "onboarding_screens", as swipeable pages with a tab strip tied to the pager so tabs follow the
 * current page; the close button ends the activity.
 */
package com.syrolin.playsdk.uidesign.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.uidesign.adapter.OnBoardingAdapter;

import java.util.ArrayList;

public class OnBoardingCardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_onboarding_card);

        // A missing extra yields null, which is passed on to the adapter as is.
        ArrayList screensList = getIntent().getParcelableArrayListExtra("onboarding_screens");

        ViewPager mViewPager = (ViewPager) findViewById(IdRes.viewpager);

        OnBoardingAdapter adapter = new OnBoardingAdapter(OnBoardingCardActivity.this, screensList);
        mViewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(IdRes.tab_layout);
        // Builds one tab per adapter page and keeps tab and page selection in step.
        tabLayout.setupWithViewPager(mViewPager);

        findViewById(IdRes.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
