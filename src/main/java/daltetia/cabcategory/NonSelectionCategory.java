/*
 * Binds a non-selection category row whose layout comes from getLayoutId. The constructor finds
 * the child views under the given root. bind sets the header, secondary text, icon, footer,
 * loader, loading state and accessibility text. It only stores the pending and fallback subtitle
 * texts, and they reach the screen when applyFallbackText is called later. setSubtitleText and
 * setBottomMarginEnabled can adjust the row on their own, outside bind.
 */
package daltetia.cabcategory;

import daltetia.loaders.NoCabsLoader;
import daltetia.utils.Utils;

public class NonSelectionCategory {

    private android.content.Context context;
    private androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private androidx.appcompat.widget.AppCompatTextView headerText;
    private androidx.appcompat.widget.AppCompatTextView secondaryText;
    private androidx.appcompat.widget.AppCompatTextView subtitleText;
    private androidx.appcompat.widget.AppCompatTextView footerText;
    private androidx.appcompat.widget.AppCompatImageView iconView;
    private NoCabsLoader loader;
    private android.widget.LinearLayout container;
    /**
     * Stored by bind and shown by applyFallbackText, which prefers it over fallbackText and shows
     * it in the highlight colour.
     */
    private String pendingText;
    private String fallbackText;

    public NonSelectionCategory(android.view.View root) {
        context = root.getContext();
        headerText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.categoryHeader);
        secondaryText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.categorySecondary);
        subtitleText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.categorySubtitle);
        footerText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.categoryFooter);
        loader = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.categoryLoader);
        iconView = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.categoryIcon);
        container = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.categoryContainer);
        rootLayout = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.categoryRoot);
    }

    public static @androidx.annotation.LayoutRes
    int getLayoutId() {
        return com.lorvinor.customer.daltetia.LayoutIds.nonSelectionCategory;
    }


    public void bind(UiModel categoryModel) {
        // Together with the empty check below, the row is made clickable for a header and not
        // clickable without one, so a reused row follows the new model. categoryModel must be
        // non-null.
        if (Utils.isNotEmpty(categoryModel.headerText)) {
            container.setClickable(true);
        }
        setHeaderText(categoryModel.headerText);
        setSecondaryVisible(categoryModel.secondaryVisible);
        setFallbackText(categoryModel.fallbackText);
        setPendingText(categoryModel.pendingText);
        setIcon(categoryModel.icon);
        setFooterText(categoryModel.footerText);
        // Built from the model's footer before setLoading may overwrite the footer view with "__",
        // so the description keeps the real ETA text.
        updateContentDescription(categoryModel);
        if (android.text.TextUtils.isEmpty(categoryModel.headerText)) {
            container.setClickable(false);
        }
        // The loader shows only when it is asked for, no footer text exists and the row is not
        // loading. Example: showLoaderWhenEmpty true, footer "" and loading false show the loader.
        // The same with loading true hides it.
        if (categoryModel.showLoaderWhenEmpty && android.text.TextUtils.isEmpty(categoryModel.footerText) && !categoryModel.loading) {
            loader.show();
        } else {
            loader.hide();
        }
        // Kept last because loading replaces the footer text set above with "__" and disables the
        // row.
        setLoading(categoryModel.loading);
    }

    /**
     * Builds the accessibility description from the header, fallback text and ETA.
     */
    private void updateContentDescription(UiModel categoryModel) {
        StringBuilder contentDescription = new StringBuilder();
        if (!android.text.TextUtils.isEmpty(categoryModel.headerText)) {
            contentDescription.append(categoryModel.headerText).append("\n");
        }

        if (!android.text.TextUtils.isEmpty(categoryModel.fallbackText)) {
            contentDescription.append(categoryModel.fallbackText).append("\n");
        }

        if (!android.text.TextUtils.isEmpty(categoryModel.footerText)) {
            // A footer starting with a digit is read as an arrival time. Example: header "Mini",
            // fallback "No cabs" and footer "5 min" give "Mini\nNo cabs\nETA 5 min".
            if (Character.isDigit(categoryModel.footerText.charAt(0))) {
                contentDescription.append("ETA ").append(categoryModel.footerText);
            } else {
                contentDescription.append(categoryModel.footerText);
            }
        }

        rootLayout.setContentDescription(contentDescription.toString());
    }

    /**
     * Checks the text currently in the view, which is whatever bind or setHeaderText last set.
     */
    public boolean isHeaderEmpty() {
        return android.text.TextUtils.isEmpty(headerText.getText());
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    private void setFooterText(String text) {
        footerText.setText(text);
    }

    private void setSecondaryVisible(boolean visible) {
        secondaryText.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public void setSubtitleText(String text, boolean useHighlight) {
        // Empty or null text hides the subtitle. The highlight flag picks between the highlight
        // and secondary text colours.
        subtitleText.setVisibility(android.text.TextUtils.isEmpty(text) ? android.view.View.GONE : android.view.View.VISIBLE);
        subtitleText.setText(text);
        if (useHighlight) {
            subtitleText.setTextColor(context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.textHighlighted));
        } else {
            subtitleText.setTextColor(context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.textSecondary));
        }
    }


    private void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    private void setFallbackText(String fallbackText) {
        this.fallbackText = fallbackText;
    }

    /**
     * Pending text wins over fallback text and is shown highlighted. If both are empty, the
     * subtitle is hidden.
     */
    public void applyFallbackText() {
        if (!android.text.TextUtils.isEmpty(pendingText)) {
            setSubtitleText(pendingText, true);
        } else {
            setSubtitleText(fallbackText, false);
        }
    }

    private void setIcon(android.graphics.drawable.Drawable icon) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            // With no icon in the model, the row shows the placeholder resource so a reused row
            // does not keep the previous icon.
            iconView.setImageResource(com.lorvinor.customer.daltetia.ColorRes.iconPlaceholder);
        }
    }

    /**
     * Loading greys the header and disables the container. Ending loading restores both but leaves
     * the footer as bind set it.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            headerText.setTextColor(context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.textSecondary));
            footerText.setText("__");
            container.setEnabled(false);
        } else {
            container.setEnabled(true);
            headerText.setTextColor(context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.textPrimary));
        }
    }

    public void setBottomMarginEnabled(boolean enabled) {
        // Changes the container's existing margin params in place. Enabled uses the dimension
        // resource and disabled sets 0.
        android.view.ViewGroup.MarginLayoutParams layoutParams = (android.view.ViewGroup.MarginLayoutParams) container.getLayoutParams();
        if (enabled) {
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(com.lorvinor.customer.daltetia.Dimens.categoryBottomMargin);
        } else {
            layoutParams.bottomMargin = 0;
        }
    }

    /**
     * Plain mutable model filled by callers. bind reads the header, fallback, pending, secondary
     * flag, icon, footer, loader flag and loading fields.
     */
    public static class UiModel {
        public String headerText;
        public String fallbackText;
        public String pendingText;
        public boolean secondaryVisible;
        public android.graphics.drawable.Drawable icon;
        public String footerHint;
        public String footerText;
        public boolean showLoaderWhenEmpty;
        public boolean loading;
        public String subtitle;
        public String caption;
        // Read by the cab category card for its price text and content description.
        public String name;
        public String description;
        public String price;
        public String eta;
    }
}
