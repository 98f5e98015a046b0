/*
 * Adds a price, a subtitle and a spoken summary to the category row that NonSelectionCategory
 * binds. The constructor finds the three extra views once. bind runs the parent's binding first,
 * then sets price and subtitle, and last rebuilds the container's content description from the
 * same model, replacing whatever an earlier bind left there.
 */
package daltetia.cabcategory;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.utils.Utils;

public class CabCategoryCard extends NonSelectionCategory {
    private ConstraintLayout container2;
    private AppCompatTextView priceText, subtitleText2;

    public CabCategoryCard(View view) {
        super(view);
        priceText = view.findViewById(ViewIds.categoryPrice);
        subtitleText2 = view.findViewById(ViewIds.categorySubtitle);
        container2 = view.findViewById(ViewIds.categoryContainer);
    }

    /**
     * Static, so the row's layout resource can be read without an instance.
     */
    public static int getLayoutId() {
        return LayoutIds.categoryItem;
    }

    private void updateContentDescription(UiModel uiModel) {
        // Example: name "Mini", empty description, subtitle "4 seats", price "120-150" and ETA "5
        // min" give "Mini\n4 seats\nPrice 120to150\nETA 5 min". The name is appended unchecked, so
        // a null name adds the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append(uiModel.name);
        builder.append("\n");
        if (!TextUtils.isEmpty(uiModel.description)) {
            builder.append(uiModel.description);
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(uiModel.subtitle)) {
            builder.append(uiModel.subtitle);
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(uiModel.price)) {
            builder.append(formatPrice(uiModel.price));
        }
        if (!TextUtils.isEmpty(uiModel.eta)) {
            // Numeric ETA values get a spoken "ETA" prefix
            if (Character.isDigit(uiModel.eta.charAt(0))) {
                builder.append("ETA ");
                builder.append(uiModel.eta);
            } else {
                builder.append(uiModel.eta);
            }
        }
        container2.setContentDescription(builder.toString());
    }

    /**
     * Every hyphen becomes "to" with no spaces added, and the trailing newline puts the ETA on its
     * own line.
     */
    private String formatPrice(String price) {
        return "Price " + price.replace("-", "to") + "\n";
    }

    /**
     * Empty text hides the view instead of clearing it, so the old text stays in it while hidden.
     */
    private void setSubtitle(String text) {
        if (Utils.hasText(text)) {
            subtitleText2.setText(text);
            subtitleText2.setVisibility(View.VISIBLE);
        } else {
            subtitleText2.setVisibility(View.GONE);
        }
    }

    private void setPrice(String price) {
        priceText.setText(price);
    }

    @Override
    public void bind(UiModel uiModel) {
        super.bind(uiModel);
        setPrice(uiModel.price);
        setSubtitle(uiModel.subtitle);
        updateContentDescription(uiModel);
    }
}
