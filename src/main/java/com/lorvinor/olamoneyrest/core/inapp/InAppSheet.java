/*
 * Builds and shows a bottom sheet of texts, detail rows and action buttons inside a given parent
 * view. The nested Builder collects texts, a shared click listener, detail entries and a loading
 * flag. It inflates one of three layouts chosen by its layout type, fills or hides each text view,
 * and wraps the result in an InAppSheet without attaching it. showCollapsed or showExpanded then
 * measures the view, adds it to the parent, attaches BottomSheetBehavior to its bottomSheet child
 * and plays the enter animation. Only the Builder creates instances, since the constructor is
 * private.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.olamoneyrest.AnimRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.ViewDetails;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppSheet {
    /**
     * Null until a show method runs.
     */
    private BottomSheetBehavior<View> sheetBehavior;
    private View contentView;
    /**
     * The Builder's parent; the content is inflated against it but added to it only by a show
     * method.
     */
    private ViewGroup parentGroup;

    public static class Builder {
        private String title;
        private String buttonText;
        private String subtitle;
        private String detail;
        private String largeText;
        private String text;
        private View.OnClickListener clickListener;
        private List<ViewDetails> details;
        /**
         * When true, the action container is shown even without button texts, and a ProgressButton
         * primary button is made visible and starts loading.
         */
        private boolean loading;
        /**
         * Values 0, 1 and 2 select the three sheet layouts in build.
         */
        private int layoutType;

        public Builder(int layoutType) {
            this.layoutType = layoutType;
        }

        public static Builder create(int layoutType) {
            return new Builder(layoutType);
        }

        /**
         * A null list changes nothing. Otherwise the placeholder is hidden and the details section
         * shown, where the layout has them. Example: for [A with largeText, B, C], A fills
         * detailLargeText and detailText, and B and C become rows. If B also had largeText it
         * would still be a row, because only the first match moves to the header.
         */
        public static void bindDetails(ViewGroup parent, List<ViewDetails> details) {
            LinearLayout detailsContainer = parent.findViewById(ViewIds.detailsContainer);
            TextView textView = parent.findViewById(ViewIds.detailText);
            TextView largeTextView = parent.findViewById(ViewIds.detailLargeText);
            if (details != null) {
                if (parent.findViewById(ViewIds.detailsPlaceholder) != null) {
                    parent.findViewById(ViewIds.detailsPlaceholder).setVisibility(View.GONE);
                }
                if (parent.findViewById(ViewIds.detailsSection) != null) {
                    parent.findViewById(ViewIds.detailsSection).setVisibility(View.VISIBLE);
                }
                Iterator<ViewDetails> iterator;
                // Works on a copy so that removing the header entry leaves the caller's list
                // unchanged.
                ArrayList<ViewDetails> arrayList = new ArrayList<>();
                arrayList.addAll(details);
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // the first entry with a large text is shown in the header instead of as a row
                for (iterator = arrayList.iterator(); iterator.hasNext(); ) {
                    ViewDetails viewDetails = iterator.next();
                    if (!TextUtils.isEmpty(viewDetails.largeText)) {
                        largeTextView.setVisibility(View.VISIBLE);
                        largeTextView.setText(viewDetails.largeText);
                        textView.setText(viewDetails.text);
                        textView.setVisibility(View.VISIBLE);
                        iterator.remove();
                        break;
                    }
                }
                for (ViewDetails viewDetails : arrayList) {
                    inflater.inflate(LayoutIds.detailRow, detailsContainer, true);
                    // With attachToRoot true, inflate returns the container rather than the row,
                    // so the new row is read back as the container's last child.
                    View rowView = detailsContainer.getChildAt(detailsContainer.getChildCount() - 1);
                    TextView keyTextView = rowView.findViewById(ViewIds.rowHeader);
                    TextView valueTextView = rowView.findViewById(ViewIds.rowText);
                    keyTextView.setText(viewDetails.header);
                    valueTextView.setText(viewDetails.text);
                }
            }
        }

        /**
         * A null text hides the view with GONE. A non-null text, even an empty one, is set and
         * shown. A null view is skipped.
         */
        public static void setTextOrHide(TextView textView, String text) {
            if (textView != null && text != null) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        public Builder setDetails(List<ViewDetails> details) {
            this.details = details;
            return this;
        }

        public InAppSheet build(Context context, ViewGroup parent) {
            ViewGroup inAppView;

            int type = layoutType;
            // Each layout type inflates against the parent without attaching to it, so the
            // parent's layout params apply but the view is added later.
            if (0 == type) {
                inAppView = (ViewGroup) LayoutInflater.from(context).inflate(LayoutIds.inAppSheetType0, parent, false);
            } else if (1 == type) {
                inAppView = (ViewGroup) LayoutInflater.from(context).inflate(LayoutIds.inAppSheetType1, parent, false);
            } else if (2 == type) {
                inAppView = (ViewGroup) LayoutInflater.from(context).inflate(LayoutIds.inAppSheetType2, parent, false);
            } else {
                inAppView = null;
            }
            AppCompatTextView button = inAppView.findViewById(ViewIds.primaryButton);
            Button actionButton = inAppView.findViewById(ViewIds.secondaryButton);
            LinearLayout linearLayout = inAppView.findViewById(ViewIds.detailsContainer);
            TextView firstSubtitleView = inAppView.findViewById(ViewIds.subtitle);
            TextView secondSubtitleView = inAppView.findViewById(ViewIds.subtitleDetail);
            TextView firstDetailView = inAppView.findViewById(ViewIds.detailText);
            TextView secondDetailView = inAppView.findViewById(ViewIds.detailLargeText);
            // The details section is forced visible when largeText is set or the details list has
            // at least one entry; otherwise it keeps its layout default.
            if (this.largeText != null) {
                inAppView.findViewById(ViewIds.detailsSection).setVisibility(View.VISIBLE);
            } else {
                List<ViewDetails> list = this.details;
                if (list != null && list.size() > 0) {
                    inAppView.findViewById(ViewIds.detailsSection).setVisibility(View.VISIBLE);
                }
            }
            // These calls hide every view whose value is null, including both buttons when title
            // and buttonText are null.
            setTextOrHide(firstDetailView, this.text);
            setTextOrHide(secondSubtitleView, this.detail);
            setTextOrHide(secondDetailView, this.largeText);
            setTextOrHide(firstSubtitleView, this.subtitle);
            setTextOrHide(button, this.title);
            setTextOrHide(actionButton, this.buttonText);
            // The action container is shown unless title and buttonText are both null and loading
            // is false; for example, both texts null with loading true still shows it for the
            // progress button.
            if (!(this.title == null && this.buttonText == null && !this.loading)) {
                inAppView.findViewById(ViewIds.actionContainer).setVisibility(View.VISIBLE);
                Utils.setupActionContainer(context, (RelativeLayout) inAppView.findViewById(ViewIds.actionContainer));
            }
            // Both buttons get the same listener, each only when its text was set, so the listener
            // must check the clicked view to tell them apart.
            if (!(this.title == null || button == null || this.clickListener == null)) {
                button.setOnClickListener(this.clickListener);
            }
            if (!(this.buttonText == null || actionButton == null || this.clickListener == null)) {
                actionButton.setOnClickListener(this.clickListener);
            }
            InAppSheet inAppSheet = new InAppSheet(inAppView, parent);
            List<ViewDetails> list = this.details;
            if (list != null) {
                // Runs after setTextOrHide, so a large-text entry can show detailText and
                // detailLargeText again after a null text or largeText hid them.
                bindDetails(inAppView, list);
            }
            // Loading overrides the hiding done above: a ProgressButton is made visible and starts
            // loading even when title is null.
            if ((button instanceof ProgressButton) && this.loading) {
                button.setVisibility(View.VISIBLE);
                ((ProgressButton) button).startLoading();
            }
            return inAppSheet;
        }

        public InAppSheet buildInGroup(ViewGroup group) {
            // Uses the group's own context; the sheet still is not attached until a show method is
            // called.
            return build(group.getContext(), group);
        }

        /**
         * Unlike the other setters it returns nothing, so it cannot be chained.
         */
        public void setClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * detail fills the subtitleDetail view, not the detail rows.
         */
        public Builder setSubtitles(String subtitle, String detail) {
            this.subtitle = subtitle;
            this.detail = detail;
            return this;
        }
    }

    /**
     * Does nothing unless both the content view and the parent are set. Measuring with UNSPECIFIED
     * specs gives the full natural height, which becomes the peek height so the collapsed sheet
     * shows all its content. Call at most one show method, once per sheet, because addView throws
     * if the view already has a parent.
     */
    public void showCollapsed() {
        View view = this.contentView;
        if (view != null && this.parentGroup != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.parentGroup.addView(this.contentView);
            // BottomSheetBehavior.from throws unless the bottomSheet view is a CoordinatorLayout
            // child that carries a bottom-sheet behavior.
            this.sheetBehavior = BottomSheetBehavior.from(this.contentView.findViewById(ViewIds.bottomSheet));
            this.sheetBehavior.setPeekHeight(this.contentView.getMeasuredHeight());
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            this.contentView.startAnimation(AnimationUtils.loadAnimation(this.parentGroup.getContext(), AnimRes.sheetEnter));
        }
    }

    /**
     * Same setup as showCollapsed, but it opens the sheet expanded, forces the action container
     * visible even if build left it hidden, and animates only that container.
     */
    public void showExpanded() {
        View view = this.contentView;
        if (view != null && this.parentGroup != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.parentGroup.addView(this.contentView);
            this.sheetBehavior = BottomSheetBehavior.from(this.contentView.findViewById(ViewIds.bottomSheet));
            this.sheetBehavior.setPeekHeight(this.contentView.getMeasuredHeight());
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            this.contentView.findViewById(ViewIds.actionContainer).setVisibility(View.VISIBLE);
            this.contentView.findViewById(ViewIds.actionContainer).startAnimation(AnimationUtils.loadAnimation(this.parentGroup.getContext(), AnimRes.sheetEnter));
        }
    }

    /**
     * Private, so sheets are created only through Builder.build.
     */
    private InAppSheet(View view, ViewGroup viewGroup) {
        this.contentView = view;
        this.parentGroup = viewGroup;
    }
}
