/*
 * Caches the title, subtitle, icon and separator views of a payment-method row once, in the
 * constructor, so that bindModel can fill them from an InstrumentUiModel without looking them up
 * again. The subtitle is hidden when empty, the icon is loaded through Glide, and the separator
 * takes its visibility from the model.
 */
package daltetia.payment;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public class PaymentMethodItemHolder {
    private final AppCompatTextView titleView, subtitleView;
    private final AppCompatImageView iconView;
    private final View separatorView;

    public PaymentMethodItemHolder(@NonNull View itemView) {
        titleView = itemView.findViewById(ViewIds.itemTitle);
        subtitleView = itemView.findViewById(ViewIds.itemSubtitle);
        iconView = itemView.findViewById(ViewIds.itemIcon);
        separatorView = itemView.findViewById(ViewIds.itemSeparator);
    }

    public static int getLayoutId() {
        return LayoutIds.paymentMethodItemLayout;
    }

    public void bindModel(InstrumentUiModel model) {
        titleView.setText(model.heading);
        // TextUtils.isEmpty is true for both null and "", so either hides the subtitle; the else
        // branch sets VISIBLE again so a GONE from an earlier bind of this holder does not stick.
        if (TextUtils.isEmpty(model.subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(model.subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
        // Glide shows iconResId while iconUrl loads.
        Glide.with(iconView.getContext()).load(model.iconUrl).placeholder(model.iconResId).into(iconView);
        // status is passed straight in as a visibility flag, so it must hold View.VISIBLE,
        // INVISIBLE or GONE.
        separatorView.setVisibility(model.status);
    }
}
