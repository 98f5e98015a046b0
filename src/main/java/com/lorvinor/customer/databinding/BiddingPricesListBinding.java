/*
 * Holds typed references to every view with an id in the bidding prices list layout, so callers
 * reach its text fields, chip group, switch, toolbar, shimmer and confirm button without doing
 * their own lookups. A caller either passes an already inflated root to bind or lets inflate
 * create the layout and then bind it. Both paths end in the private constructor, which only stores
 * references. bind looks up all 24 child ids in a fixed order and fails on the first one absent,
 * so a successful binding guarantees every public field is non-null. The object keeps no other
 * state and does no work after construction.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.ChipGroup;
import com.lorvinor.customer.R;

import daltetia.buttons.LoaderButton;

/**
 * Instances cannot change after construction: every field is final and set once by the
 * constructor.
 */
public final class BiddingPricesListBinding {
    @NonNull
    public final LinearLayout autoAllocateLayout;
    @NonNull
    public final AppCompatTextView autoAllocateText;
    @NonNull
    public final ChipGroup chipGroup;
    @NonNull
    public final LoaderButton ctaBtnConfirm;
    @NonNull
    public final AppCompatTextView headingText;
    @NonNull
    public final AppCompatImageView infoIcon;
    @NonNull
    public final AppCompatImageView infoImageView;
    @NonNull
    public final LinearLayout infoLayout;
    @NonNull
    public final AppCompatTextView infoTextView;
    /**
     * This is a ConstraintLayout found by the main_layout id inside the root, a different object
     * from rootView. The constructor takes both as ConstraintLayout, so swapping their argument
     * positions would still compile.
     */
    @NonNull
    public final ConstraintLayout mainLayout;
    @NonNull
    public final AppCompatImageView navigationIcon;
    @NonNull
    public final AppCompatTextView priceSubText;
    @NonNull
    public final AppCompatTextView priceText;
    /**
     * Private and reachable only through getRoot. It is the same object bind received, cast to
     * ConstraintLayout at construction time.
     */
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * The five fields named with an s prefix are typed as plain View. bind stores whatever widget
     * carries each of those ids without a cast, so for them it can fail only on absence, never on
     * class.
     */
    @NonNull
    public final View sHeadingText;
    @NonNull
    public final View sPriceSubText;
    @NonNull
    public final View sPriceText;
    @NonNull
    public final View sSubHeadingText;
    @NonNull
    public final View sViewLine;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ShimmerFrameLayout shimmerLayout;
    @NonNull
    public final AppCompatTextView subHeadingText;
    @NonNull
    public final SwitchCompat toggleSwitch;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final View viewLine;

    /**
     * Parameter order mirrors the lookup order in bind, with the root first. Many parameters share
     * a type (six text views, three image views, six plain views, two linear and two constraint
     * layouts), so a reordering compiles but wires fields to the wrong widgets.
     */
    private BiddingPricesListBinding(@NonNull ConstraintLayout constraintLayout, @NonNull LinearLayout linearLayout, @NonNull AppCompatTextView appCompatTextView, @NonNull ChipGroup chipGroup, @NonNull LoaderButton loaderButton, @NonNull AppCompatTextView appCompatTextView2, @NonNull AppCompatImageView appCompatImageView, @NonNull AppCompatImageView appCompatImageView2, @NonNull LinearLayout linearLayout2, @NonNull AppCompatTextView appCompatTextView3, @NonNull ConstraintLayout constraintLayout2, @NonNull AppCompatImageView appCompatImageView3, @NonNull AppCompatTextView appCompatTextView4, @NonNull AppCompatTextView appCompatTextView5, @NonNull View view, @NonNull View view2, @NonNull View view3, @NonNull View view4, @NonNull View view5, @NonNull ScrollView scrollView, @NonNull ShimmerFrameLayout shimmerFrameLayout, @NonNull AppCompatTextView appCompatTextView6, @NonNull SwitchCompat switchCompat, @NonNull Toolbar toolbar, @NonNull View view6) {
        this.rootView = constraintLayout;
        this.autoAllocateLayout = linearLayout;
        this.autoAllocateText = appCompatTextView;
        this.chipGroup = chipGroup;
        this.ctaBtnConfirm = loaderButton;
        this.headingText = appCompatTextView2;
        this.infoIcon = appCompatImageView;
        this.infoImageView = appCompatImageView2;
        this.infoLayout = linearLayout2;
        this.infoTextView = appCompatTextView3;
        this.mainLayout = constraintLayout2;
        this.navigationIcon = appCompatImageView3;
        this.priceSubText = appCompatTextView4;
        this.priceText = appCompatTextView5;
        this.sHeadingText = view;
        this.sPriceSubText = view2;
        this.sPriceText = view3;
        this.sSubHeadingText = view4;
        this.sViewLine = view5;
        this.scrollView = scrollView;
        this.shimmerLayout = shimmerFrameLayout;
        this.subHeadingText = appCompatTextView6;
        this.toggleSwitch = switchCompat;
        this.toolbar = toolbar;
        this.viewLine = view6;
    }

    /**
     * Walks the ids one at a time, with each lookup nested inside the success of the previous one.
     * The first absent id stops the walk, and the constructor is reached only when all 24 are
     * found.
     */
    @NonNull
    public static BiddingPricesListBinding bind(@NonNull View view) {
        // i always holds the id currently being looked up, so when a lookup returns null the
        // exception at the end names exactly that id. It must be reassigned before each lookup,
        // not after, or the error would name the wrong view.
        int i = R.id.auto_allocate_layout;
        // Each cast relies on the layout. If a view with this id exists but is of another class, a
        // ClassCastException is thrown instead of the missing-view error.
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.auto_allocate_layout);
        if (linearLayout != null) {
            i = R.id.auto_allocate_text;
            AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.auto_allocate_text);
            if (appCompatTextView != null) {
                i = R.id.chip_group;
                ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(view, R.id.chip_group);
                if (chipGroup != null) {
                    i = R.id.cta_btn_Confirm;
                    LoaderButton loaderButton = (LoaderButton) ViewBindings.findChildViewById(view, R.id.cta_btn_Confirm);
                    if (loaderButton != null) {
                        i = R.id.headingText;
                        AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.headingText);
                        if (appCompatTextView2 != null) {
                            i = R.id.infoIcon;
                            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.infoIcon);
                            if (appCompatImageView != null) {
                                i = R.id.info_image_view;
                                AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.info_image_view);
                                if (appCompatImageView2 != null) {
                                    i = R.id.info_layout;
                                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.info_layout);
                                    if (linearLayout2 != null) {
                                        i = R.id.info_text_view;
                                        AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.info_text_view);
                                        if (appCompatTextView3 != null) {
                                            i = R.id.main_layout;
                                            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.main_layout);
                                            if (constraintLayout != null) {
                                                i = R.id.navigationIcon;
                                                AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.navigationIcon);
                                                if (appCompatImageView3 != null) {
                                                    i = R.id.priceSubText;
                                                    AppCompatTextView appCompatTextView4 = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.priceSubText);
                                                    if (appCompatTextView4 != null) {
                                                        i = R.id.priceText;
                                                        AppCompatTextView appCompatTextView5 = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.priceText);
                                                        if (appCompatTextView5 != null) {
                                                            i = R.id.sHeadingText;
                                                            // Unlike the typed lookups, the plain View results
                                                            // are stored without a cast.
                                                            View sHeadingTextView = ViewBindings.findChildViewById(view, R.id.sHeadingText);
                                                            if (sHeadingTextView != null) {
                                                                i = R.id.sPriceSubText;
                                                                View sPriceSubTextView = ViewBindings.findChildViewById(view, R.id.sPriceSubText);
                                                                if (sPriceSubTextView != null) {
                                                                    i = R.id.sPriceText;
                                                                    View sPriceTextView = ViewBindings.findChildViewById(view, R.id.sPriceText);
                                                                    if (sPriceTextView != null) {
                                                                        i = R.id.sSubHeadingText;
                                                                        View sSubHeadingTextView = ViewBindings.findChildViewById(view, R.id.sSubHeadingText);
                                                                        if (sSubHeadingTextView != null) {
                                                                            i = R.id.sView_line;
                                                                            View sViewLineView = ViewBindings.findChildViewById(view, R.id.sView_line);
                                                                            if (sViewLineView != null) {
                                                                                i = R.id.scroll_view;
                                                                                ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, R.id.scroll_view);
                                                                                if (scrollView != null) {
                                                                                    i = R.id.shimmerLayout;
                                                                                    ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) ViewBindings.findChildViewById(view, R.id.shimmerLayout);
                                                                                    if (shimmerFrameLayout != null) {
                                                                                        i = R.id.subHeadingText;
                                                                                        AppCompatTextView appCompatTextView6 = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.subHeadingText);
                                                                                        if (appCompatTextView6 != null) {
                                                                                            i = R.id.toggle_switch;
                                                                                            SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.toggle_switch);
                                                                                            if (switchCompat != null) {
                                                                                                i = R.id.toolbar;
                                                                                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                                                                                                if (toolbar != null) {
                                                                                                    i = R.id.view_line;
                                                                                                    View viewLineView = ViewBindings.findChildViewById(view, R.id.view_line);
                                                                                                    if (viewLineView != null) {
                                                                                                        // Reached only when every lookup succeeded. The root
                                                                                                        // is cast to ConstraintLayout only here, so a
                                                                                                        // missing child is reported before a wrong root
                                                                                                        // class would be.
                                                                                                        return new BiddingPricesListBinding((ConstraintLayout) view, linearLayout, appCompatTextView, chipGroup, loaderButton, appCompatTextView2, appCompatImageView, appCompatImageView2, linearLayout2, appCompatTextView3, constraintLayout, appCompatImageView3, appCompatTextView4, appCompatTextView5, sHeadingTextView, sPriceSubTextView, sPriceTextView, sSubHeadingTextView, sViewLineView, scrollView, shimmerFrameLayout, appCompatTextView6, switchCompat, toolbar, viewLineView);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup. Example: if auto_allocate_layout and
        // auto_allocate_text are found but chip_group is not, i was last set to R.id.chip_group.
        // The message then ends with the full resource name of chip_group, and later ids are never
        // checked.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflates with attachToRoot false, so viewGroup only supplies layout parameters, and then
     * adds the view itself when z is true. viewGroup may be null only when z is false, because
     * addView is called on it otherwise. Binding runs after attachment, so a missing id throws
     * with the view already added to viewGroup.
     */
    @NonNull
    public static BiddingPricesListBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_bidding_prices_list, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the view that was passed to bind; for inflate this is the freshly inflated layout
     * root.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
