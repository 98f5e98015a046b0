/*
 * Shows a three-page introduction in a ViewPager, with indicator dots on the first two pages and a
 * start button on the last. Both the page-change listener and onResume go through
 * updateNavigation, which resets the dot stored in the static selectedPage and highlights the
 * current one. The start button returns result code 5 and closes the screen, while the close icon
 * closes it without setting a result. When the screen is stopped without finishing, onStop
 * finishes it.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

public class ShuttleIntroductionActivity extends FragmentActivity {
    private ViewPager viewPager;
    private LinearLayout navigationLayout;

    /**
     * The array sizes must match getCount (3), because updateNavigation indexes pageIndicators by
     * page number.
     */
    private ImageView[] pageIndicators = new ImageView[3];
    private int[] pageIndicatorIds = {R.id.intro_page_1, R.id.intro_page_2,
                                            R.id.intro_page_3};
    private TextView startButton;
    /**
     * The value is static, so it is shared across instances. Trace: moving from page 0 to page 1
     * resets dot 0, stores 1 and highlights dot 1.
     */
    private static int selectedPage = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_introduction);
        final IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        for (int i = 0; i < pageIndicatorIds.length; i++) {
            pageIndicators[i] = (ImageView) findViewById(pageIndicatorIds[i]);
        }
        navigationLayout = (LinearLayout) findViewById(R.id.shuttle_intro_navigation);

        ImageView closeIcon = (ImageView) findViewById(R.id.intro_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ShuttleIntroductionActivity.this.finish();
            }
        });
        startButton = (TextView) findViewById(R.id.shuttle_intro_started);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                // The intent carries no extras. Code 5 lets the caller tell a start apart from a
                // close, which leaves the default cancelled result.
                ShuttleIntroductionActivity.this.setResult(5, intent);
                ShuttleIntroductionActivity.this.finish();
            }
        });

        viewPager.setOnPageChangeListener(new  ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int i) {
                updateNavigation(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume jumps to the first page without animation and redraws its navigation.
        viewPager.setCurrentItem(0, false);
        updateNavigation(0);
    }

    // The last page shows the start button instead of the page indicators.
    private void updateNavigation(final int currentPage) {
        // selectedPage is left unchanged on the last page. Trace: going back from page 2 to page 1
        // resets dot 1, the stored value, then highlights dot 1 again.
        if (currentPage == 2) {
            navigationLayout.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        } else {
            setCurrentIndicator(currentPage);
            pageIndicators[currentPage].setImageResource(R.drawable.page_navigation_current);
            navigationLayout.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop keeps the introduction off the back stack, so a later launch starts
        // fresh.
        if (!this.isFinishing()) {
            finish();
        }
    }

    private void setCurrentIndicator(final int index) {
        pageIndicators[selectedPage].setImageResource(R.drawable.page_navigation);
        selectedPage = index;
    }


    public class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Each position from 0 to 2 gets its own page fragment built from the position.
            return ShuttleIntroPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }


}
