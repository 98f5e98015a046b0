/*
 * Builds a custom toolbar from an inflated header layout holding a menu icon, a logo, a
 * horizontally scrolling strip of category tabs and a notification widget. A TabManager owns the
 * tab views and the selected category. updateTabs decides from the category list whether the tabs
 * or the logo are shown, and setLogoVisibility with animateHeaderFade animates between the two.
 * setupWithActivity has to run before the theme, prompt and tab-selection methods, since they read
 * the activity and header listener it stores and it installs the listener that scrolls the chosen
 * tab into view. After each logo animation a one-shot layout listener logs a tab-visibility
 * analytics event.
 */
package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import yoda.analytics.Analytics;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.commhub.ui.NotificationWidget;
import com.lorvinor.customer.model.CategoryItem;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.ui.widgets.tour.TourPromptBuilder;
import com.lorvinor.customer.ui.widgets.tour.TourTabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import r2.a.a.a.b;

import yoda.utils.StringUtils;

public class BookingScreenToolbar extends Toolbar {

    private ImageView navigationIconView;
    private ImageView logoView;
    private LinearLayout tabLayout;
    private HorizontalScrollView tabScrollView;
    private Activity activity;
    public NotificationWidget notificationWidget;
    private TourPromptBuilder tourPrompt;
    /**
     * Holds the tab hint prompt built in showTabPrompt so that dismissPrompts can reach it later.
     */
    private b activePrompt;
    /**
     * Created in initViews over tabLayout; it holds the category list, the selected category and
     * the tab TextViews, and the tab queries in this class delegate to it.
     */
    private TabManager tabManager;
    private View headerView;
    /**
     * Stored by setupWithActivity; it becomes the navigation icon's listener and, in the select
     * theme with accessibility on, the logo's click listener.
     */
    private OnClickListener headerClickListener;
    /**
     * Copies the showShadow flag of the last updateTabs call that had categories; when true,
     * showTabPrompt darkens the hinted tab's text and restores it afterwards.
     */
    private boolean tintTabText;

    public BookingScreenToolbar(Context context) {
        this(context, null);
    }

    public BookingScreenToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors funnel here, so the header is inflated and the TabManager created
     * however the view is built, including from XML.
     */
    public BookingScreenToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * One-shot listener added when each logo animation ends: it logs the tabs as shown whenever
     * the logo is not VISIBLE, then removes itself so the event fires once per animation instead
     * of on every layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            logTabVisibility(logoView.getVisibility() != VISIBLE);
            removeLayoutListener();
        }
    };

    private void removeLayoutListener() {
        // removeGlobalOnLayoutListener is the pre-Jelly Bean name; removeOnGlobalLayoutListener
        // exists only from API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            tabLayout
                    .getViewTreeObserver()
                    .removeGlobalOnLayoutListener(globalLayoutListener);
        } else {
            tabLayout
                    .getViewTreeObserver()
                    .removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Falls back to "daily" when the TabManager has no selected category (null or empty), so
     * callers get a non-empty id.
     */
    public String getSelectedTab() {
        if (StringUtils.isNotEmpty(tabManager.getSelectedCategory())) {
            return tabManager.getSelectedCategory();
        }
        return "daily";
    }

    public void applySelectTheme() {
        // Only the accessibility changes go through AccessibilityUtils.runIfAccessibilityEnabled (only while accessibility is on); the visual changes
        // below always run.
        AccessibilityUtils.runIfAccessibilityEnabled(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                logoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            logoView.setContentDescription(activity.getString(R.string.ola_select));
            logoView.setOnClickListener(headerClickListener);
            AccessibilityUtils.setAccessibilityDescriptionRes(headerView, R.string.accessibility_select);
        });
        // The light menu icon, select header background, white title and dark status bar make up
        // the select look; applyDarkTheme sets each of these back.
        navigationIconView.setImageResource(R.drawable.ic_new_menu_light);
        this.setBackgroundResource(R.color.ola_select_header_bg);
        setTitleTextColor(ContextCompat.getColor(activity, R.color.ola_white));
        logoView.setImageResource(2131233283);
        notificationWidget.updateIconTheme(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.ola_text_pitch_black));
        }
        // Tells the TabManager which theme is active so the tabs follow the header.
        tabManager.setSelectMode(true);
    }

    /**
     * True when the current category list contains "self-drive", whichever tab is actually
     * selected.
     */
    public boolean isSelfDriveSelected() {
        return tabManager.hasCategory("self-drive");
    }

    public boolean isOutstationSelected() {
        return tabManager.hasCategory("outstation");
    }

    public boolean hasVisibleTabs() {
        return tabManager.hasVisibleTabs();
    }

    /**
     * Works when neither prompt was ever shown, because each reference is null-checked first.
     */
    public void dismissPrompts() {
        if (tourPrompt != null) {
            tourPrompt.dismiss();
        }

        if (activePrompt != null) {
            activePrompt.c();
        }
    }

    /**
     * Inflates the header with a null parent, so its root layout params from XML are not applied,
     * and adds it as a child of the toolbar. The TabManager is created here, so every tab method
     * depends on this having run.
     */
    public void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ola_header,null);
        addView(view);
        headerView = view.findViewById(R.id.select_user_header);
        logoView = (ImageView) headerView.findViewById(R.id.logo);
        navigationIconView = (ImageView) headerView.findViewById(R.id.navigationIcon);
        tabLayout = (LinearLayout) headerView.findViewById(R.id.tab_category_layout);
        tabScrollView = (HorizontalScrollView) headerView.findViewById(R.id.tab_category_layout_scroll);
        notificationWidget = (NotificationWidget) headerView.findViewById(R.id.notification_view);
		tabManager =  new TabManager(getContext(),tabLayout);
        AccessibilityUtils.setAccessibilityDescriptionRes(notificationWidget.getIconImageView(),R.string.notification_bell);
    }

    /**
     * Checks only the last line of each tab's text layout. A tab whose layout is still null or
     * empty counts as not ellipsized. Example: a label cut to "Outst…" has an ellipsis count above
     * 0 and returns true at once.
     */
    public boolean isAnyTabEllipsized() {
        TextView[] textViews = tabManager.getTabViews();
        if(textViews != null) {
            for (int i = 0; i < textViews.length; i++) {
                Layout layout = textViews[i].getLayout();
                if (null != layout && layout.getLineCount() > 0) {
                    int ellipsisCount = layout.getEllipsisCount(
                            layout.getLineCount() - 1);
                    if (ellipsisCount > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Covers only the tour prompt, not the tab hint prompt from showTabPrompt.
     */
    public boolean isPromptShowing() {
        return tourPrompt != null && tourPrompt.isShowing();
    }

    /**
     * Sets only the logo's listener; the stored headerClickListener used by the navigation icon
     * and applySelectTheme is left unchanged.
     */
    public void setHeaderClickListener(OnClickListener clickListener) {
        logoView.setOnClickListener(clickListener);
    }

    /**
     * If the logo is already GONE and GONE is requested again, no animation runs and the tabs are
     * just re-added. Otherwise the logo slides and fades while animateHeaderFade moves the tab
     * strip the opposite way.
     */
    public void setLogoVisibility(final int visibility) {
        if (logoView.getVisibility() == GONE && visibility == GONE) {
            tabManager.addTabs(tabLayout);
            return;
        }

        // Expresses translationY as a fraction of the view's own height, so the animations work in
        // heights rather than pixels. get returns 0 before measurement to avoid dividing by zero.
        // Example: height 120 and fraction -1 place the view at translationY -120, one full height
        // up.
        final Property<View, Float> property = new Property<View, Float>(float.class,
                "translation_y_fraction") {
            @Override
            public Float get(View view) {
                int height = view.getHeight();
                return (height <= 0) ? (float) 0 : view.getTranslationY() / height;
            }

            @Override
            public void set(View view, Float fraction) {
                view.setTranslationY(view.getHeight() * fraction);
            }
        };

        // The default is the hide path, taken for GONE or INVISIBLE: the logo moves from 0 to one
        // height up while fading out. VISIBLE swaps both ranges.
        PropertyValuesHolder logoIconTranslationHolder = PropertyValuesHolder
                .ofFloat(property, 0, -1f);
        PropertyValuesHolder logoIconAlphaHolder = PropertyValuesHolder
                .ofFloat(ALPHA, 1f, 0f);

        if (visibility == VISIBLE) {
            logoIconTranslationHolder = PropertyValuesHolder
                    .ofFloat(property, -1f, 0);
            logoIconAlphaHolder = PropertyValuesHolder
                    .ofFloat(ALPHA, 0f, 1f);
        }

        ObjectAnimator logoIconAnim = ObjectAnimator
                .ofPropertyValuesHolder(logoView, logoIconTranslationHolder, logoIconAlphaHolder);
        logoIconAnim.setDuration(150);
        // When showing, the logo is made VISIBLE as the animation starts so the fade-in can be
        // seen. When hiding, the requested visibility is applied only at the end.
        logoIconAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                if (visibility == VISIBLE) {
                    logoView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                logoView.setVisibility(visibility);
                // The analytics listener is added after the final visibility is set, so the logged
                // state reflects the finished layout.
                tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        });

        logoIconAnim.start();

        // The tab strip animation starts together with the logo animation and uses the same
        // fractional property.
        animateHeaderFade(visibility, property);
    }

    public void setNavigationIconAlpha(int alpha) {
        navigationIconView.setAlpha(alpha);
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        navigationIconView.setOnClickListener(listener);
    }

    public void setNotificationButtonState(boolean enable) {
        if (enable) {
            notificationWidget.setEnabled(true);
            notificationWidget.setAlpha(1);
        } else {
            notificationWidget.setEnabled(false);
            // A disabled bell is shown at half opacity.
            notificationWidget.setAlpha(.5f);
        }
    }

    public void setNotificationCount(int newCount) {
        notificationWidget.setCount(newCount);
    }

    public void applyDarkTheme() {
        // Mirrors applySelectTheme. Under accessibility, the logo leaves accessibility focus and
        // loses its description and click listener. Background resource 0 below clears the toolbar
        // background.
        AccessibilityUtils.runIfAccessibilityEnabled(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                logoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            logoView.setContentDescription(null);
            logoView.setOnClickListener(null);
            AccessibilityUtils.clearDelegate(headerView);
        });
        navigationIconView.setImageResource(R.drawable.ic_new_menu_dark);
        this.setBackgroundResource(0);
        setTitleTextColor(ContextCompat.getColor(activity,R.color.emergency_contact_screen_message));
        logoView.setImageResource(2131233267);
        notificationWidget.updateIconTheme(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.primary_dark_color));
        }
        tabManager.setSelectMode(false);
    }

    /**
     * Nothing changes when shouldShowTabs rejects the list. For a non-empty list, the earlier
     * selection is kept if its category still exists; otherwise the first item is chosen. Example:
     * with "rental" selected and a new list [daily, outstation], "daily" is selected. A null or
     * empty list falls back to "daily" and brings the logo back.
     */
    public void updateTabs(List<CategoryItem> categoryItems,boolean showShadow) {
        boolean toShowTab = tabManager.shouldShowTabs( categoryItems);
        if (toShowTab) {
            tabManager.setCategories(categoryItems);
            String selectedTab = tabManager.getSelectedCategory();
            if (categoryItems != null && categoryItems.size() > 0) {
                // Old tab views are removed here. setLogoVisibility(GONE) adds them back, either
                // at once if the logo is already gone or when the tab strip animation starts.
                tabLayout.removeAllViews();
                tabManager.setSelectMode(showShadow);
                tintTabText = showShadow;
                setLogoVisibility(GONE);

                if (!TextUtils.isEmpty(selectedTab) && tabManager.hasCategory(selectedTab)) {
                    tabManager.selectCategory(selectedTab);
                } else {
                    tabManager.selectCategory(categoryItems.get(0).getId());
                }
            } else {
                // Switches to "daily" only when some other category is selected; an empty
                // selection is left as it is.
                if(StringUtils.isNotEmpty(tabManager.getSelectedCategory())) {
                    if (!"daily".equalsIgnoreCase(tabManager.getSelectedCategory())) {
                        tabManager.selectCategory("daily");
                    }
                }
                if (logoView.getVisibility() != VISIBLE) {
                    setLogoVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Builds one tour item per tab view from its tag (the category id), an icon, and whether it is
     * the selected tab. The prompt is anchored to this toolbar. The tourPrompt field is replaced
     * on each call, and the action dismisses whatever prompt the field holds when tapped.
     */
    public void showTourPrompts(String primaryText, String secondaryText) {
        List<TourTabItem> viewItems = new ArrayList<TourTabItem>();
        for (int i = 0; i < tabManager.getTabViews().length; i++) {
            View view = tabManager.getTabViews()[i];
            final String id = (String) view.getTag();
            boolean isSelected = tabManager.getSelectedCategory().equalsIgnoreCase((String) view.getTag());
            viewItems.add(new TourTabItem(view, getTabIcon(id), isSelected));
        }

        final TourPromptBuilder.Builder builder = new TourPromptBuilder.Builder(activity);
        builder.setAnchor(this);
        builder.setTitle(primaryText);
        builder.setAction(secondaryText, () -> tourPrompt.dismiss());

        builder.setItems(viewItems);
        tourPrompt = builder.build();
        tourPrompt.show();
    }

    /**
     * Maps a category id to an icon; any id other than the two listed gets the default icon.
     */
    @DrawableRes
    private int getTabIcon(String id) {
        @DrawableRes
        int iconId;
        switch (id) {
            case "outstation":
                iconId = 2131232059;
                break;
            case "rental":
                iconId = 2131232068;
                break;
            default:
                iconId = 2131232056;
        }

        return iconId;
    }

    /**
     * Matches tabs by their displayed text against the category label, ignoring case, and shows a
     * prompt on each match; activePrompt keeps only the last one.
     */
    public void showOutstationHint(String primaryText, String secondaryText) {
        TextView[] subTabViews = tabManager.getTabViews();
        for (TextView view : subTabViews) {
            if (view.getText()!= null
                    && view.getText().toString().equalsIgnoreCase(tabManager.getCategoryLabel("outstation"))) {
                showTabPrompt(view, primaryText, secondaryText);
            }
        }
    }

    /**
     * Uses the same text-label matching as showOutstationHint, looked up with the "self_drive"
     * key.
     */
    public void showSelfDriveHint(String primaryText, String secondaryText) {
        TextView[] subTabViews = tabManager.getTabViews();
        for (TextView view : subTabViews) {
            if (view.getText()!= null
                    && view.getText().toString().equalsIgnoreCase(tabManager.getCategoryLabel("self_drive"))) {
                showTabPrompt(view, primaryText, secondaryText);
            }
        }
    }

    private void showTabPrompt(final TextView view, String primaryText, String secondaryText) {
        // Darkens the text first so the hinted tab stands out; the state listener below later
        // resets it to the toolbar tab colour.
        if(tintTabText) {
            view.setTextColor(activity.getResources().getColor(R.color.ola_pitch_black));
        }
        b.l builder =
                new b.l(activity, R.style.MaterialTapTargetPromptTheme_Outstation)
                        .a(primaryText)
                        .b(secondaryText)
                        .a(view)
                        .a((prompt, state) -> {
                            // restore the tab text colour once the prompt goes away
                            if (tintTabText && (state == 3
                                    || state == 4
                                    || state == 5
                                    || state == 6
                                    || state == 7)) {
                                view.setTextColor(activity.getResources().getColor(R.color.toolbar_select_tab_text));
                            }

                        });

        // Stored so that dismissPrompts can act on it later.
        activePrompt = builder.a();
        if (activePrompt != null) {
            activePrompt.l();
        }
    }

    /**
     * Moves the tab strip opposite to the logo. On GONE it comes up from one height below
     * (fraction 1 to 0) while fading in; otherwise it moves one height down and fades out. Hiding
     * the logo delays the strip by 50 ms so the 150 ms logo exit starts first. Timing is linear
     * over 250 ms.
     */
    private void animateHeaderFade(final int visibility, Property<View, Float> property) {
        PropertyValuesHolder headerTranslationHolder, headerAlphaHolder;

        if (visibility == GONE) {
            headerTranslationHolder = PropertyValuesHolder
                    .ofFloat(property, 1, 0f);
            headerAlphaHolder = PropertyValuesHolder
                    .ofFloat(ALPHA, 0f, 1f);
        } else {
            headerTranslationHolder = PropertyValuesHolder
                    .ofFloat(property, 0f, 1f);
            headerAlphaHolder = PropertyValuesHolder
                    .ofFloat(ALPHA, 1f, 0f);
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tabLayout,
                headerTranslationHolder, headerAlphaHolder);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(visibility == GONE ? 50 : 0);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Tabs are re-added as the show animation starts, so they are in place while
                // fading in; on the hide path the existing views stay and only fade out.
                if (visibility == GONE) {
                    tabLayout.removeAllViews();
                    tabManager.addTabs(tabLayout);
                }
            }
        });
        animator.start();
    }

    public void setTabSelection(String selectionCategory, boolean animate) {
        // The animate flag is set on the TabManager before selecting, so this selection uses it.
        tabManager.setAnimateSelection(animate);
        tabManager.selectCategory(selectionCategory);
    }

    /**
     * Wraps the caller's listener so that each tab selection first scrolls the selected tab into
     * view and then reports it.
     */
    public void setupWithActivity(Activity activity,final TabManager.TabSelectionListener listener,OnClickListener headerClickListener) {
        this.activity = activity;
        this.headerClickListener = headerClickListener;
        tabManager.setTabSelectionListener((category, animate, isFreshTabSelect) -> {
            scrollToView(tabScrollView, tabManager.getSelectedTabView());
            listener.onTabSelected(category,animate,isFreshTabSelect);
        });
        setNavigationOnClickListener(this.headerClickListener);
    }

    /**
     * Scrolls only when the tab is not fully inside the visible area, leaving a margin to its
     * left. Example: a tab whose hit rect starts at 640 px with a 16 px margin scrolls the strip
     * to x 624.
     */
    private void scrollToView(final HorizontalScrollView scrollView, final View view) {
        if (null != view) {
            final boolean fullyVisible = isViewFullyVisible(view);
            if (!fullyVisible) {
                Rect viewRect = new Rect();
                view.getHitRect(viewRect);
                scrollView.smoothScrollTo(
                        viewRect.left - view.getContext().getResources().getDimensionPixelSize(R.dimen.dk_margin_8),
                        0);
            }
        }
    }

    /**
     * Compares the view's x range in its parent's coordinates with the scroll view's drawing rect,
     * which is offset by the current scroll. The comparisons are strict, so a tab touching an edge
     * counts as not fully visible.
     */
    private boolean isViewFullyVisible(View view) {
        Rect scrollBounds = new Rect();
        tabScrollView.getDrawingRect(scrollBounds);
        float left = view.getX();
        float right = left + view.getWidth();
        return scrollBounds.left < left && scrollBounds.right > right;
    }

    /** Closes an expanded action view and the prompts over the toolbar. */
    public void collapse() {
        collapseActionView();
        dismissPrompts();
    }

    /** Back to the plain toolbar: no prompt and no title. */
    public void reset() {
        dismissPrompts();
        setTitle(null, false);
    }

    /** The title as the toolbar shows it: trimmed, the first letter upper case. */
    public CharSequence formatTitle(String title) {
        // Null or empty input is returned unchanged, and whitespace-only input becomes an empty
        // string. Example: "  home " gives "Home".
        if (TextUtils.isEmpty(title)) {
            return title;
        }
        String trimmed = title.trim();
        return trimmed.isEmpty() ? trimmed : Character.toUpperCase(trimmed.charAt(0)) + trimmed.substring(1);
    }

    /** Shows the title, fading it in when animated. */
    public void setTitle(CharSequence title, boolean animate) {
        setTitle(title);
        if (animate) {
            // Fading changes the whole toolbar's alpha, not just the title. The
            // ViewPropertyAnimator starts on the next frame without an explicit start call.
            setAlpha(0f);
            animate().alpha(1f).setDuration(200L);
        }
    }

    public String getTabLabel(String category) {
        return tabManager.getCategoryLabel(category);
    }

    public void logTabVisibility(boolean tabsVisible) {
        // Sends one analytics event combining the passed visibility, the shouldShowTab setting,
        // whether any tab label is ellipsized, and the device type.
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("should show tab", String.valueOf(com.lorvinor.customer.utils.StringUtils.shouldShowTab()));
        properties.put("tab ellipsis", String.valueOf(isAnyTabEllipsized()));
        properties.put("device type", String.valueOf(DeviceInfo.getInstance(OlaApp.appContext)
                .getDeviceType()));
        properties.put("tabs shown", String.valueOf(tabsVisible));
        Analytics.trackEvent("tab visibility", properties);
    }
}
