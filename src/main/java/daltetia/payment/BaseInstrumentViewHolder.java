/*
 * Base for one payment instrument row: the constructor looks up the row's child views by id once
 * and keeps the callback, and subclasses fill model and paymentView while binding. getLabelResId
 * maps an instrument type string and a payment flow to a CTA string resource, formatLabel turns
 * that resource into display text, and bindIcon loads the icon and sets its opacity from
 * model.isVisible. The protected fields are the state a subclass reads and writes during binding.
 */
package daltetia.payment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.lorvinor.customer.daltetia.R;
import com.squareup.phrase.Phrase;

import daltetia.widget.CardSecuredTagView;

public abstract class BaseInstrumentViewHolder {

    protected final AppCompatImageView iconView;
    protected final AppCompatTextView titleView;
    protected final AppCompatTextView descriptionView;
    protected final AppCompatTextView subtitleView;
    protected final CardSecuredTagView securedTag;
    protected final AppCompatImageView statusIcon;
    protected final AppCompatTextView balanceView;
    protected final AppCompatImageView brandIcon;
    protected final AppCompatTextView expiryView;
    protected final AppCompatTextView ctaView;
    protected final AppCompatImageView arrowIcon;
    protected final AppCompatTextView labelView;
    /**
     * Holds the view with id instrument_payment_container; InstrumentViewHolder uses it as the
     * parent of the expanded payment view and toggles its visibility.
     */
    protected final View topDivider;
    protected final View middleDivider;
    protected final View bottomDivider;
    /**
     * InstrumentViewHolder.setChecked mirrors the row's checked state on this button.
     */
    protected RadioButton radioButton;
    protected final ConstraintLayout rootLayout;
    /**
     * model is stored by the subclass's bindIcon and paymentView is created in the subclass
     * constructor, so both are null until then.
     */
    protected InstrumentUiModel model;
    protected InstrumentPaymentView paymentView;
    protected PaymentCallback callback;

    /**
     * findViewById returns null for an id absent from the inflated layout; bindIcon checks
     * iconView before use, while the other fields are used without a check.
     */
    protected BaseInstrumentViewHolder(View itemView, PaymentCallback callback) {
        iconView = itemView.findViewById(R.id.instrument_icon);
        titleView = itemView.findViewById(R.id.instrument_title);
        subtitleView = itemView.findViewById(R.id.instrument_subtitle);
        descriptionView = itemView.findViewById(R.id.instrument_description);
        radioButton = itemView.findViewById(R.id.instrument_radio);
        topDivider = itemView.findViewById(R.id.instrument_payment_container);
        middleDivider = itemView.findViewById(R.id.instrument_middle_divider);
        bottomDivider = itemView.findViewById(R.id.instrument_bottom_divider);
        ctaView = itemView.findViewById(R.id.instrument_cta);
        securedTag = itemView.findViewById(R.id.instrument_secured_tag);
        rootLayout = itemView.findViewById(R.id.instrument_root);
        labelView = itemView.findViewById(R.id.instrument_label);
        balanceView = itemView.findViewById(R.id.instrument_balance);
        brandIcon = itemView.findViewById(R.id.instrument_brand_icon);
        expiryView = itemView.findViewById(R.id.instrument_expiry);
        statusIcon = itemView.findViewById(R.id.instrument_status_icon);
        arrowIcon = itemView.findViewById(R.id.instrument_arrow);
        this.callback = callback;
    }

    // Picks the CTA label for the instrument type and payment flow.
    public static int getLabelResId(String instrumentType, PaymentFlow flow) {
        // A null type or an unmatched type keeps payment_cta_default; the String switch is
        // case-sensitive, so "VPA" does not match "vpa".
        int defaultRes = R.string.payment_cta_default;
        // Switching on a null String throws NullPointerException, so null is screened out first.
        if (instrumentType != null) {
            switch (instrumentType) {
                case "SETUP_EXTERNAL_VPA":
                case "ADD_EXTERNAL_VPA":
                case "vpa":
                case "ADD_INTERNAL_VPA":
                    defaultRes = R.string.payment_cta_vpa;
                    break;
                case "SETUP_UPI_ACCOUNT":
                    defaultRes = R.string.payment_cta_setup_upi_account;
                    break;
                case "CHOOSE_UPI_INTENT":
                    defaultRes = R.string.payment_cta_choose_upi_app;
                    break;
                case "ACTIVATE_OC_NEW":
                    defaultRes = R.string.payment_cta_activate_credit;
                    break;
                case "ADDANOTHERCARD":
                    defaultRes = R.string.payment_cta_add_another_card;
                    break;
                case "ola_credit":
                    // Example: "ola_credit" with CLEAR_CREDIT_DUES gives
                    // payment_cta_clear_credit_dues; with any other flow, including null, it gives
                    // payment_cta_pay.
                    defaultRes = flow == PaymentFlow.CLEAR_CREDIT_DUES ? R.string.payment_cta_clear_credit_dues : R.string.payment_cta_pay;
                    break;
                case "ola_money":
                case "om":
                case "paytm_wallet":
                case "amazonpay_wallet":
                case "phonepe_wallet":
                    // The wallet keys get the add-money label only for ADD_MONEY; every other flow
                    // falls to payment_cta_pay.
                    defaultRes = flow == PaymentFlow.ADD_MONEY ? R.string.payment_cta_add_money : R.string.payment_cta_pay;
                    break;
                case "cash":
                case "upi_intent":
                case "upi_account":
                    defaultRes = R.string.payment_cta_pay;
                    break;
            }
        }
        return defaultRes;
    }

    protected String formatLabel(Context context,String instrumentType, String merchant,PaymentFlow flow){
        // The resource is chosen by getLabelResId, so the same type and flow rules decide the
        // text.
        String text = context.getString(getLabelResId(instrumentType,flow));
        // Only strings containing "amount" go through Phrase, which fills the amount key with the
        // merchant argument; any other string is returned unchanged.
        if(text.contains("amount"))
            return Phrase.from(text).put("amount",merchant).format().toString();
        return text;
    }

    public void bindIcon(InstrumentUiModel model,int position) {
        if (iconView != null && model != null) {
            // A non-empty URL is loaded by Glide with iconResId as its fallback; otherwise a
            // bitmap takes precedence over iconResId.
            if (!TextUtils.isEmpty(model.iconUrl)) {
                Glide.with(iconView)
                        .load(model.iconUrl)
                        .fallback(model.iconResId)
                        .into(iconView);
            } else {
                if (model.iconBitmap != null) {
                    iconView.setImageBitmap(model.iconBitmap);
                }
                else {
                    iconView.setImageResource(model.iconResId);
                }
            }
            // Opacity is reset on every bind, so a reused row always gets 255 or 40 from the
            // current model.
            if (model.isVisible) {
                iconView.setImageAlpha(255); // 100%
            } else {
                iconView.setImageAlpha(40);  // ~15%
            }
        }
    }
}
