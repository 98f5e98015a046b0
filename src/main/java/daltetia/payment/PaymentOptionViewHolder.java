/*
 * Binds one selectable payment-option row. bindSelection records whether the row is selected and
 * which item was selected before, and bindIcon reads both, so they should be set before the icon
 * is bound. bindIcon then reads the InstrumentUiModel and rewrites several of its fields (flow,
 * iconAltText, displayOrder, isEnabled, ctaText) according to the instrument key and its numeric
 * thresholds. It then sets text, colors and visibility on the inherited views, and fires listener
 * events when a wallet or credit row needs action or a disclaimer template applies. When the row
 * is selected and a callback exists, an InstrumentPaymentView inside the details container is
 * bound and shown.
 */
package daltetia.payment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.daltetia.DalteTiaStrings;
import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.utils.Utils;

import java.util.List;

public class PaymentOptionViewHolder extends BaseInstrumentViewHolder {
    /**
     * Compared case-insensitively with the instrument key so onPaymentTypeSelected fires only when
     * the row differs from the previous item; starts as "" so the comparison never meets null
     * before bindSelection runs.
     */
    String previousItemName = "";
    private final View containerView;
    private PaymentEventListener selectionListener;
    /**
     * Set only by bindSelection; it gates the wallet and credit checks, the titleText description
     * and the details container.
     */
    private boolean selected;
    /**
     * Captured in the constructor before any bind changes it, and restored whenever the row is not
     * selected.
     */
    private final int defaultBottomMargin;
    /**
     * The observers are kept as fields so the same instances can be removed on the next bind. The
     * method reference captures subtitleView when this initializer runs, which is after the
     * superclass constructor, so the inherited view must already be set by then.
     */
    private final Observer<String> subtitleObserver = subtitleView::setText;
    private final Observer<String> labelObserver = labelView::setText;

    public PaymentOptionViewHolder(@NonNull View itemView, PaymentViewFactory paymentViewFactory,PaymentCallback callBack, PaymentEventListener eventListener) {
        super(itemView, callBack);
        containerView = itemView.findViewById(ViewIds.paymentDetailsContainer);
        this.selectionListener = eventListener;
        // The margin is read here, before any bindIcon can replace it with the selected-row
        // dimension.
        defaultBottomMargin = ((ConstraintLayout.LayoutParams) rootLayout.getLayoutParams()).bottomMargin;
        // The inherited paymentView is built inside the details container and gets the same
        // callback as the holder.
        paymentView = new InstrumentPaymentView(containerView.getContext(), (ViewGroup) containerView, paymentViewFactory);
        paymentView.setCallback(callBack);
    }

    /**
     * Puts cta into iconAltText so the description line shows it, and sets the disabled text
     * style. Because isEnabled is also set, a non-empty cta later makes the disclaimer block
     * choose secondaryTemplate. Text is dimmed to 0.2 alpha and the radio button is disabled.
     */
    private void showDisabledState(String cta){
        model.iconAltText = cta;
        model.displayOrder = DesignStyles.disabledStyle;
        model.isEnabled = true;
        titleView.setAlpha(0.2f);
        subtitleView.setAlpha(0.2f);
        disableOption();
    }

    /**
     * Only restores alpha and the radio button; iconAltText and displayOrder keep whatever was set
     * before.
     */
    private void showEnabledState(){
        titleView.setAlpha(1f);
        subtitleView.setAlpha(1f);
        enableOption();
    }

    public static int getLayoutId() {
        return LayoutIds.paymentOptionLayout;
    }

    /**
     * The second argument is false whenever paymentParams is null, whatever the selection.
     */
    private void refreshSelection(InstrumentUiModel model) {
        paymentView.updateCardOptions(selected, model.paymentParams != null && model.paymentParams.isEnabled);
    }

    @Override
    public void bindIcon(InstrumentUiModel model, int adapterPosition) {
        // The superclass binding runs first; the rest of this method overrides views it may have
        // set.
        super.bindIcon(model, adapterPosition);
        // The row bound before lets go of this holder's views, so its text no longer lands here.
        if (this.model != null) {
            this.model.textLiveData.removeObserver(subtitleObserver);
            this.model.textLiveData.removeObserver(labelObserver);
        }
        this.model = model;
        titleView.setText(model.heading);
        // observeForever ties the observer to no lifecycle, so it stays attached until the next
        // bind removes it.
        this.model.textLiveData.observeForever(subtitleObserver);
        // Both comparisons ignore case, so these UPI keys match in any casing; for them the label
        // view replaces the subtitle.
        if ("upi_account".equalsIgnoreCase(model.instrumentKey.toLowerCase()) || "SETUP_UPI_ACCOUNT".equalsIgnoreCase(model.instrumentKey.toLowerCase())) {
            // Live text goes to the label when the row is default or either alternateHeading or
            // footnote is not a valid string; only when both are valid and the row is not default
            // are they shown as static text.
            if (this.model.isDefault || !Utils.isValidString(this.model.alternateHeading) || !Utils.isValidString(this.model.footnote)) {
                this.model.textLiveData.observeForever(labelObserver);
            } else {
                titleView.setText(this.model.alternateHeading);
                labelView.setText(this.model.footnote);
            }
            // cardHint must be a color string Color.parseColor accepts, such as "#RRGGBB", or
            // parseColor throws IllegalArgumentException.
            if (this.model.cardHint != null && !this.model.cardHint.isEmpty()) {
                labelView.setTextColor(Color.parseColor(this.model.cardHint));
            } else {
                labelView.setTextColor(Color.parseColor("#242424"));
            }
            labelView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.VISIBLE);
            if (this.model.cardHint != null && !this.model.cardHint.isEmpty()) {
                subtitleView.setTextColor(Color.parseColor(this.model.cardHint));
            } else {
                subtitleView.setTextColor(Color.parseColor("#242424"));
            }
        }
        // Default rows show an arrow instead of the radio button.
        if (this.model.isDefault) {
            radioButton.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.GONE);
            radioButton.setVisibility(View.VISIBLE);
        }
        if (model.isVerified) {
            Resources res = ctaView.getContext().getResources();
            String verifiedLabel = res.getString(DalteTiaStrings.verifiedLabel);
            ctaView.setText(verifiedLabel);
            ctaView.setVisibility(View.VISIBLE);
        } else {
            ctaView.setVisibility(View.GONE);
        }
        // Hidden first so that only a card row with isChecked TRUE and a non-null options bundle
        // shows the tag.
        securedTag.setVisibility(View.GONE);
        if ("card".equalsIgnoreCase(model.instrumentKey) && model.isChecked != null && model.isChecked == Boolean.TRUE) {
            BaseBundle options = this.model.options;
            if (options != null) {
                // getString gives null for any key missing from the bundle, and bindTag receives
                // those nulls as they are.
                String displayText = options.getString("tokenized_display_text");
                String iconUrl = options.getString("tokenized_img");
                String textColor = options.getString("tokenized_text_color");
                String bgColor = options.getString("tokenized_bg_color");
                securedTag.bindTag(displayText, iconUrl, textColor, bgColor);
                securedTag.setVisibility(View.VISIBLE);
            }
        }
        // Flow and ctaText are only worked out when paymentParams exists; otherwise the model
        // keeps its earlier values.
        if (this.model.paymentParams != null) {
            // Unlike the UPI check, these cases match the key case-sensitively; unknown keys fall
            // to CHANGE_AND_PAY.
            switch (this.model.instrumentKey) {
                case "cash":
                case "upi_account":
                case "upi_intent": {
                    if (model.isVisible) {
                        showEnabledState();
                    } else {
                        showDisabledState(model.actionUrl);
                    }
                    this.model.paymentParams.flow = PaymentFlow.CHANGE;
                }
                break;
                case "ola_money":
                case "om":
                case "paytm_wallet":
                case "phonepe_wallet":
                case "amazonpay_wallet": {
                    // Only for the selected row, the three checks run in order and the first hit
                    // wins, each switching the flow to ADD_MONEY and notifying the listener. With
                    // a valid label, lastUsedTime 50 and rank 100, the label is used. With no
                    // label, status 80 and lastUsedTime 50, accountLabel is used. A status or
                    // expiryTime of -1 skips that check. If none hits, the description is cleared
                    // and isEnabled becomes false.
                    if (selected) {
                        this.model.isEnabled = true;
                        String label;
                        if (Utils.isValidString(this.model.paymentParams.label) && this.model.lastUsedTime < this.model.rank) {
                            label = this.model.paymentParams.label;
                            if (label.contains("{{ride_amt_required}}")) {
                                // errorText is concatenated with rank, so errorText "A" and rank
                                // 120 turn the placeholder into "A120".
                                label = label.replace("{{ride_amt_required}}", this.model.errorText + this.model.rank);
                            }
                            this.model.iconAltText = label;
                            this.model.paymentParams.flow = PaymentFlow.ADD_MONEY;
                            this.model.displayOrder = DesignStyles.disabledStyle;
                            selectionListener.onInstrumentSelected(this.model.instrumentKey);
                        } else if (this.model.paymentParams.status != -1 && this.model.lastUsedTime < this.model.paymentParams.status) {
                            this.model.iconAltText = model.accountLabel;
                            this.model.paymentParams.flow = PaymentFlow.ADD_MONEY;
                            this.model.displayOrder = DesignStyles.disabledStyle;
                            selectionListener.onInstrumentSelected(this.model.instrumentKey);
                        } else if (this.model.paymentParams.expiryTime != -1 && this.model.lastUsedTime < this.model.paymentParams.expiryTime) {
                            this.model.iconAltText = model.accountLabel;
                            this.model.paymentParams.flow = PaymentFlow.ADD_MONEY;
                            this.model.displayOrder = DesignStyles.disabledStyle;
                            selectionListener.onInstrumentSelected(this.model.instrumentKey);
                        } else {
                            this.model.paymentParams.flow = PaymentFlow.CHANGE;
                            this.model.iconAltText = "";
                            this.model.isEnabled = false;
                        }
                    }
                    // This runs after the selection checks, so a hidden row's actionUrl overwrites
                    // any description set above.
                    if (model.isVisible) {
                        showEnabledState();
                    } else {
                        showDisabledState(model.actionUrl);
                    }
                }
                break;
                case "ola_credit": {
                    // Same pattern as the wallets, with timestamp compared first to rank and then
                    // to status; a status of -1 skips the second check.
                    if (selected) {
                        this.model.isEnabled = true;
                        if (Utils.isValidString(this.model.paymentParams.description) && this.model.paymentParams.timestamp < this.model.rank) {
                            this.model.iconAltText = this.model.paymentParams.description;
                            this.model.displayOrder = DesignStyles.disabledStyle;
                            this.model.paymentParams.flow = PaymentFlow.CLEAR_CREDIT_DUES;
                            selectionListener.onInstrumentSelected(this.model.instrumentKey);
                        } else if (this.model.paymentParams.status != -1 && this.model.paymentParams.timestamp < this.model.paymentParams.status) {
                            this.model.paymentParams.flow = PaymentFlow.CLEAR_CREDIT_DUES;
                            this.model.iconAltText = titleView.getContext().getString(DalteTiaStrings.creditDuesText);
                            this.model.displayOrder = DesignStyles.disabledStyle;
                            selectionListener.onInstrumentSelected(this.model.instrumentKey);
                        } else {
                            this.model.paymentParams.flow = PaymentFlow.CHANGE;
                            this.model.iconAltText = "";
                            this.model.isEnabled = false;
                        }
                    }
                    if (model.isVisible) {
                        showEnabledState();
                    } else {
                        showDisabledState(model.actionUrl);
                    }
                }
                break;
                case "ACTIVATE_OC_NEW": {
                    // The setup key only gets its flow; enabled state and description are left
                    // untouched.
                    this.model.paymentParams.flow = PaymentFlow.SETUP_OLA_CREDIT;
                }
                break;
                default: {
                    this.model.paymentParams.flow = PaymentFlow.CHANGE_AND_PAY;
                }
                break;
            }
            InstrumentUiModel text = this.model;
            Context context = titleView.getContext();
            String instrument = this.model.instrumentKey;
            String merchantId = "";
            if (this.model.paymentParams != null && !TextUtils.isEmpty(this.model.paymentParams.merchantId)) {
                merchantId = this.model.paymentParams.merchantId;
            }
            // ctaText is rebuilt from the key, the merchantId ("" when missing) and the flow
            // chosen by the switch.
            text.ctaText = formatLabel(context, instrument, merchantId, this.model.paymentParams != null ? this.model.paymentParams.flow : PaymentFlow.NONE);
        }
        // Description priority: a selected row's titleText first (spannable), then iconAltText
        // styled by displayOrder when positive, otherwise hidden.
        if (selected && !TextUtils.isEmpty(this.model.titleText)) {
            descriptionView.setText(this.model.titleText, TextView.BufferType.SPANNABLE);
            descriptionView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.GONE);
        } else if (Utils.isValidString(this.model.iconAltText)) {
            descriptionView.setText(this.model.iconAltText);
            if (this.model.displayOrder > 0) {
                descriptionView.setTextAppearance(descriptionView.getContext(), this.model.displayOrder);
            }
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        // force set the desired visibility for card
        if ("card".equalsIgnoreCase(model.instrumentKey)) {
            subtitleView.setVisibility(View.GONE);
        }
        if(!model.isVisible){
            // A hidden row always shows the description line, whatever the branch above chose.
            descriptionView.setVisibility(View.VISIBLE);
        }
        if (model.isSelectable) {
            String activeItem = model.instrumentKey;
            OLog.e("casheless_payment : Payment Options Item: " + selected + " , " + this.model.heading + ", uiModel.isToShowDisclaimerCard : " + this.model.isSelectable + " , " + this.model.instrumentKey + ", prevItem : " + previousItemName);
            String title = "";
            String body = "";
            String logo = "";
            String color = "";
            String key = "";
            boolean shouldDisplay = false;
            List<String> supportedProviders = null;
            // A row that is enabled and has a description uses secondaryTemplate; any other row
            // uses primaryTemplate. activeItem starts as the instrument key but the template
            // footer replaces it.
            if (this.model.isEnabled && this.model.iconAltText != null && !this.model.iconAltText.isEmpty()) {
                InstrumentUiModel.TemplateContainer templateContainer = model.secondaryTemplate;
                if (templateContainer != null) {
                    key = "negative_template";
                    shouldDisplay = true;
                    title = templateContainer.title;
                    body = templateContainer.body;
                    logo = templateContainer.hint;
                    color = templateContainer.label;
                    supportedProviders = templateContainer.items;
                    activeItem = templateContainer.footer;
                }
            } else {
                InstrumentUiModel.TemplateContainer templateContainer = model.primaryTemplate;
                if (templateContainer != null) {
                    key = "positive_template";
                    shouldDisplay = true;
                    title = templateContainer.title;
                    body = templateContainer.body;
                    logo = templateContainer.hint;
                    color = templateContainer.label;
                    supportedProviders = templateContainer.items;
                    activeItem = templateContainer.footer;
                }
            }
            // The disclaimer shows only when the footer is listed in the template items; items
            // ["a","b"] with footer "b" show it, footer "c" hides it.
            if(shouldDisplay && Utils.isValidString(activeItem) && Utils.isValidList(supportedProviders) && supportedProviders.contains(activeItem)){
                // Skipping a repeat of the previous item keeps rebinding the same selection from
                // firing the event again.
                if (!previousItemName.equalsIgnoreCase(model.instrumentKey)) {
                    selectionListener.onPaymentTypeSelected(model.instrumentKey,key);
                }
                rootLayout.setVisibility(View.VISIBLE);
                balanceView.setText(title);
                expiryView.setText(body);
                if (logo != null && !logo.isEmpty()) {
                    Drawable placeholder = brandIcon.getResources().getDrawable(DrawableRes.placeholder);
                    RequestOptions options = new RequestOptions()
                            .placeholder(placeholder)
                            .error(placeholder);

                    // The same placeholder drawable covers both loading and a failed load.
                    Glide.with(brandIcon.getContext().getApplicationContext())
                            .asDrawable().load(logo).apply(options).into(brandIcon);
                }
                if (color != null && !color.isEmpty()) {
                    float defaultRadius = Utils.dpToPx(rootLayout.getContext(), 6f);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    // GradientDrawable takes an x and y radius for each of the four corners, so
                    // eight equal values round every corner by 6dp.
                    drawable.setCornerRadii(new float[]{defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius});
                    drawable.setColor(Color.parseColor(color));
                    rootLayout.setBackground(drawable);
                }

            }else{
                rootLayout.setVisibility(View.GONE);
            }
        } else {
            rootLayout.setVisibility(View.GONE);
        }
        // The layout params object is changed and then set back, so the new bottom margin takes
        // effect.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) rootLayout.getLayoutParams();
        // Only a selected row with a callback binds the payment view and gets the larger margin;
        // every other row hides the container and restores the margin from construction.
        if (selected && callback != null) {
            paymentView.bind(this.model);
            containerView.setVisibility(View.VISIBLE);
            // posted so the enabled flags are read once the view is inflated
            containerView.post(() -> refreshSelection(model));
            lp.bottomMargin = rootLayout.getContext().getResources().getDimensionPixelSize(Dimens.paymentOptionBottomMargin);
        } else {
            containerView.setVisibility(View.GONE);
            lp.bottomMargin = defaultBottomMargin;
        }
        rootLayout.setLayoutParams(lp);
        // status is used directly as a visibility flag for the divider.
        bottomDivider.setVisibility(this.model.status);
    }

    /**
     * The 0.2 alpha matches the dimmed title and subtitle of the disabled state.
     */
    public void disableOption() {
        radioButton.setClickable(false);
        radioButton.setEnabled(false);
        radioButton.setAlpha(0.2f);
    }

    public void enableOption() {
        // Restores the clickable and enabled flags and alpha cleared by disableOption.
        radioButton.setClickable(true);
        radioButton.setEnabled(true);
        radioButton.setAlpha(1.f);
    }

    /**
     * Returns the model stored by the last bindIcon call.
     */
    public InstrumentUiModel getModel(){
        return model;
    }

    /**
     * Only the radio button changes now; the other views reflect the new selection on the next
     * bindIcon.
     */
    public void bindSelection(boolean isSelected, String previousItemName) {
        selected = isSelected;
        this.previousItemName = previousItemName;
        radioButton.setChecked(isSelected);
    }
}
