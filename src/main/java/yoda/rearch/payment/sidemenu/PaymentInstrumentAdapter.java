/*
 * Shows a RecyclerView list of payment instruments and turns taps on the rows into payment
 * actions. setItems stores the list that every count, view-type, bind and click lookup reads, and
 * it makes no notify call itself. getItemViewType maps each item's visual type to one of six
 * holder classes, and onBindViewHolder lets each holder bind itself. Taps on instrument rows go
 * through a debounced handler that upper-cases the instrument type and turns it into an action
 * string and a Bundle for OnPaymentActionListener. Some branches also send analytics. The
 * offer-strip and upsell rows take their content from repository and session data rather than from
 * the item.
 */
package yoda.rearch.payment.sidemenu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.daltetia.databinding.FrameCardBinding;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.UpiAccountItem;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.upi.core.UpiFlowController;

import daltetia.ImageExtensionsKt;
import daltetia.payment.PaymentListOfferItem;
import daltetia.utils.AccessibilityKt;
import daltetia.widget.CardSecuredTagView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.NonTokenizedConfig;
import yoda.payment.model.OfferStrip;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.TokenizedConfig;
import yoda.perf.SessionPreferences;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.PaymentSecurityType;
import yoda.rearch.payment.TokenizationHelper;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * A raw RecyclerView.Adapter whose holders are bound by casting to BindableItemHolder, so every
 * holder that onCreateViewHolder returns must implement that interface.
 */
class PaymentInstrumentAdapter extends RecyclerView.Adapter {

    /**
     * Null until setItems is first called; after that it holds either the caller's list or a fresh
     * empty ArrayList.
     */
    private List<InstrumentItem> items;
    /**
     * Used for strings, colours, Glide loads, CustomerSession and the error dialog; view inflation
     * uses the parent's context instead.
     */
    private Context context;

    private final OnPaymentActionListener listener;
    /**
     * Copied into every instrument click bundle; when it is empty or null, the add-card actions
     * show a generic failure dialog instead of proceeding.
     */
    private final String currencyCode;
    /**
     * When true, a clicked instrument with a non-empty instrumentId skips the type switch and goes
     * to onInstrumentAction.
     */
    private final boolean tokenizationEnabled;
    /**
     * Screen tag written into click bundles as events_source_screen and used as the Source value
     * of analytics events.
     */
    private String source;
    /**
     * Forwarded only to the offer strip's shown and clicked analytics calls.
     */
    private boolean analyticsEnabled;

    /**
     * Stores configuration only; the adapter has no rows until setItems supplies a list.
     */
    PaymentInstrumentAdapter(Context context, OnPaymentActionListener listener, String currencyCode,
                             boolean tokenizationEnabled, String source, boolean analyticsEnabled) {
        this.context = context;
        this.listener = listener;
        this.currencyCode = currencyCode;
        this.tokenizationEnabled = tokenizationEnabled;
        this.source = source;
        this.analyticsEnabled = analyticsEnabled;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows whenever isNotEmptyList rejects the list, so position lookups are
        // never made against a missing list.
        return ObjectsUtils.isNotEmptyList(items) ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Indexes items directly, so the position must be within the current list.
        int type = items.get(position).getVisualType();

        // maps the item's visual type to the view type used by onCreateViewHolder
        switch (type) {
            case 1:
                return 1;
            // The default label sits in the middle of the switch, but Java still tries every case
            // label first. Any visual type other than 1, 2, 5, 6 or 8 (for example 3) therefore
            // becomes view type 2, the plain card row.
            default:
                return 2;
            case 2:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            // Visual type 8 becomes view type 6, the linked-instrument row, whose bind casts the
            // item to UpiAccountItem.
            case 8:
                return 6;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types 1, 2 and 6 all inflate the same instrument row layout and differ only in how
        // their holder binds it. Types 3, 4 and 5 use the header, skip-setup and offer-card
        // layouts.
        switch (viewType) {
            case 1:
                View offerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item_ola_instrument_layout,
                        parent, false);
                return new OfferInstrumentViewHolder(offerView);
            case 2:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item_ola_instrument_layout,
                        parent, false);
                return new CardViewHolder(itemView);

            case 3:
                View upsellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item_header_layout,
                        parent, false);
                return new UpsellViewHolder(upsellView);
            case 4:
                View skipSetupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_skip_setup_layout,
                        parent, false);
                return new SkipSetupViewHolder(skipSetupView);
            case 5:
                // The offer strip is the only row built from a view binding, because
                // PaymentListOfferItem is constructed from the binding rather than from a view.
                FrameCardBinding binding = FrameCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new OfferStripViewHolder(binding);
            case 6:
                View linkedInstrumentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.payment_item_ola_instrument_layout, parent, false);
                return new LinkedInstrumentViewHolder(linkedInstrumentView);
            // getItemViewType only returns 1 to 6, so this branch is reached only by another view
            // type; it falls back to a plain card row.
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item_ola_instrument_layout,
                        parent, false);
                return new CardViewHolder(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All view types take the same path. Each of the six holder classes implements
        // BindableItemHolder, so the cast succeeds for every holder created above.
        switch (getItemViewType(position)) {
            default:
                ((BindableItemHolder) holder).bindItem(items.get(position));
        }
    }

    /**
     * Keeps a non-empty list by reference rather than copying it, so later changes the caller
     * makes to that list reach the adapter.
     */
    public void setItems(List<InstrumentItem> items) {
        this.items = ObjectsUtils.isNotEmptyList(items) ? items : new ArrayList<>();
    }

    /**
     * Two channels: onPaymentAction carries an action string with a Bundle of details, while
     * onInstrumentAction hands over the whole item when tokenization routing applies.
     */
    public interface OnPaymentActionListener {
        void onPaymentAction(String action, Bundle args);

        void onInstrumentAction(String action, InstrumentItem item);
    }

    /**
     * Common contract that lets onBindViewHolder bind any holder. The empty default
     * deBounceOnClick means a holder that does not override it, such as the upsell header, ignores
     * clicks.
     */
    private interface BindableItemHolder extends DebounceClickListener {
        void bindItem(InstrumentItem item);

        default void deBounceOnClick(View v) {
            // override for debounce click
        }
    }

    /**
     * Shared base for the card, offer and linked-instrument rows, which all use the same layout.
     * It looks up the row's views once, computes the separator, and turns row taps into listener
     * calls.
     */
    private class BaseInstrumentViewHolder extends RecyclerView.ViewHolder implements BindableItemHolder {
        protected final AppCompatImageView icon;
        protected final AppCompatTextView title;
        protected final AppCompatTextView subText;
        protected final AppCompatTextView offerText;
        protected final AppCompatImageView subTextImage;
        protected final AppCompatImageView arrow;
        protected final AppCompatTextView actionButton;
        protected final View bottomSeparator;
        protected final FrameLayout offerLayout;
        protected final AppCompatTextView upsellTitle;
        protected final AppCompatTextView upsellSubtext;
        protected final CardSecuredTagView securedTag;
        protected final AppCompatTextView nonTokenizedText;

        public BaseInstrumentViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.razorpay.R.id.icon);
            title = itemView.findViewById(com.razorpay.R.id.text);
            subText = itemView.findViewById(R.id.subText);
            offerText = itemView.findViewById(R.id.offer_text);
            subTextImage = itemView.findViewById(R.id.sub_text_image);
            arrow = itemView.findViewById(R.id.arrowBig);
            actionButton = itemView.findViewById(R.id.actionButton);
            bottomSeparator = itemView.findViewById(R.id.bottomSeparatorLine);
            offerLayout = itemView.findViewById(R.id.layout_ola);
            upsellTitle = itemView.findViewById(R.id.upsell_title);
            upsellSubtext = itemView.findViewById(R.id.upsell_subtext);
            // Taps reach onItemClicked through a DebounceClickListener, and deBounceOnClick runs
            // only from there after the position check.
            itemView.setOnClickListener((DebounceClickListener) this::onItemClicked);
            securedTag = itemView.findViewById(R.id.secured_tag);
            nonTokenizedText = itemView.findViewById(R.id.non_tokenized_text);
        }

        private void onItemClicked(View v) {
            // getLayoutPosition returns -1 (RecyclerView.NO_POSITION) while the holder is not laid
            // out, for example during a removal animation. Indexing items with it would throw, so
            // the tap is dropped and an exception is logged instead.
            if (getLayoutPosition() > -1) {
                deBounceOnClick(v);
            } else {
                OLog.logException(new ArrayIndexOutOfBoundsException(), "RecyclerView position is -1 || AT-17795");
            }
        }

        @Override
        public void bindItem(InstrumentItem item) {
            // Hides the bottom separator on the last row and above any header, skip-setup or
            // offer-strip row (view types 3, 4 and 5). For view types [2, 3, 2], row 0 hides it
            // because row 1 is a header, and row 2 hides it because it is last. Subclasses call
            // this before their own binding.
            int position = getAdapterPosition();
            if (position == items.size() - 1) {
                bottomSeparator.setVisibility(View.GONE);
            } else if (PaymentInstrumentAdapter.this.getItemViewType(position + 1) != 3 &&
                    PaymentInstrumentAdapter.this.getItemViewType(position + 1) != 4 &&
                    PaymentInstrumentAdapter.this.getItemViewType(position + 1) != 5) {
                bottomSeparator.setVisibility(View.VISIBLE);
            } else {
                bottomSeparator.setVisibility(View.GONE);
            }
        }

        /**
         * @param view to handle fast clicks
         */
        @Override
        public void deBounceOnClick(View view) {
            // Looks up the item at the layout position that onItemClicked already checked.
            // Inactive instruments swallow the tap without sending any action or analytics.
            InstrumentItem item = items.get(getLayoutPosition());
            if (!item.isActive) {
                return;
            }
            // Base bundle for the add-card, delete-card, credit, VPA and UPI account actions. The
            // wallet, UPI intent and cash cases build their own Bundle, and the link actions send
            // an empty one.
            Bundle args = new Bundle();
            args.putParcelable("PARCEL", Parcels.wrap(item.mInstrument));
            args.putString("currency_code", currencyCode);
            args.putString("source_screen", "payments");
            args.putString("events_source_screen", source);
            // Without an instrument type the switch is skipped entirely, but the click is still
            // logged below when the instrument and title are non-null.
            if (item.mInstrument != null && item.mInstrument.attributes != null &&
                    item.mInstrument.attributes.type != null) {
                String action = item.mInstrument.attributes.type;
                // Tokenization routing takes priority. For example, type "card" with instrumentId
                // "abc" calls onInstrumentAction("CARD", item) and returns before the click is
                // logged.
                if (tokenizationEnabled && hasInstrumentId(item.mInstrument)) {
                    listener.onInstrumentAction(action.toUpperCase(), item);
                    return;
                }
                InstrumentAttributes attributes = item.mInstrument.attributes;
                // Upper-casing makes the switch case-insensitive; for example, a type of
                // "upi_account" matches UPI_ACCOUNT.
                action = action.toUpperCase();
                Bundle bundle;
                switch (action) {
                    // This label has no body and falls through into the next case. Both wallet
                    // types therefore send the instrument_id and the JSON details under their own
                    // upper-cased action name.
                    case "PHONEPE_WALLET":

                    case "AMAZONPAY_WALLET":
                        bundle = new Bundle();
                        bundle.putString("instrument_id", item.mInstrument.instrumentId);
                        bundle.putString("instrument_details", PaymentInstrumentUtils.toJson5(item.mInstrument));
                        listener.onPaymentAction(action, bundle);
                        break;
                    // Builds the same id-and-details bundle as the wallet cases above, in a
                    // separate case.
                    case "PAYTM_WALLET":
                        bundle = new Bundle();
                        bundle.putString("instrument_id", item.mInstrument.instrumentId);
                        bundle.putString("instrument_details", PaymentInstrumentUtils.toJson5(item.mInstrument));
                        listener.onPaymentAction(action, bundle);
                        break;
                    // The link actions send only the action name, with an empty Bundle.
                    case "LINKPHONEPEWALLET":
                        listener.onPaymentAction("LINKPHONEPEWALLET", new Bundle());
                        break;
                    case "LINKAMAZONPAYWALLET":
                        listener.onPaymentAction("LINKAMAZONPAYWALLET", new Bundle());
                        break;
                    case "LINKPAYTMWALLET":
                        listener.onPaymentAction("LINKPAYTMWALLET", new Bundle());
                        break;
                    case "ADD_EXTERNAL_VPA":
                        listener.onPaymentAction("ADD_EXTERNAL_VPA", new Bundle());
                        break;
                    case "SETUP_EXTERNAL_VPA":
                        listener.onPaymentAction("SETUP_EXTERNAL_VPA", new Bundle());
                        break;
                    // Passes the instrument's UPI package name and its default instrument type as
                    // the default app for the intent chooser.
                    case "CHOOSE_UPI_INTENT":
                        bundle = new Bundle();
                        bundle.putString("default_app_package_name", attributes.upiPackageName);
                        bundle.putString("default_app_name", attributes.defaultInstrumentType);
                        listener.onPaymentAction("CHOOSE_UPI_INTENT", bundle);
                        break;
                    // All four add-card variants collapse into one ADDCARD action. The add-card
                    // flow type travels in args so the receiver can still tell them apart.
                    case "ADDCARD":
                    case "ADDANOTHERCARD":
                    case "ADDPREPAIDCARD":
                    case "ADDANOTHERPREPAIDCARD":
                        // An empty or null currency code stops the flow: a generic failure dialog
                        // appears, and neither the action nor the add-card analytics is sent.
                        if (!TextUtils.isEmpty(currencyCode)) {
                            trackAnalytics("Add Card Clicked");
                            args.putString("ADD_CARD_FLOW_TYPE", attributes.addCardFlowType);
                            action = "ADDCARD";
                            listener.onPaymentAction(action, args);
                        } else {
                            MessageDialog dialog = new MessageDialog(context);
                            dialog.showOk(context.getString(R.string.generic_failure_header), context.getString(R.string.generic_failure_desc));
                        }
                        break;
                    // Tapping a saved card or prepaid card sends DELETE_CARD with the shared args
                    // bundle.
                    case "CARD":
                    case "PREPAID_CARD":
                        action = "DELETE_CARD";
                        listener.onPaymentAction(action, args);
                        break;
                    // Sends the upper-cased type itself as the action, after tracking an analytics
                    // event.
                    case "OLA_CREDIT":
                        trackAnalytics("Ola credit clicked");
                        listener.onPaymentAction(action, args);
                        break;
                    case "VPA":
                        listener.onPaymentAction("VPA", args);
                        break;
                    // Uses the item title as the heading and a fixed cash description as the
                    // sub-heading; the title must be non-null because toString is called on it.
                    case "CASH":
                        bundle = new Bundle();
                        bundle.putString("INSTRUMENT_HEADING", item.title.toString());
                        bundle.putString("INSTRUMENT_SUB_HEADING", context.getString(R.string.cash_description));
                        action = "CASH";
                        listener.onPaymentAction(action, bundle);
                        break;
                    // The three UPI account types share one path and always send UNI_UPI_ACCOUNT.
                    // The cast requires these items to be UpiAccountItem instances.
                    case "UPI_ACCOUNT":
                    case "SETUP_UPI_ACCOUNT":
                    case "UNI_UPI_ACCOUNT":
                        UpiAccountItem upiItem = (UpiAccountItem) item;
                        // A linked account sends account_linked with its title, subtitle and bank
                        // IFSC. An unlinked one fills the default app keys with bankIfsc and
                        // accountNumber instead.
                        if (upiItem.isInstrumentLinked()) {
                            args.putBoolean("account_linked", true);
                            args.putString("title", item.mInstrument.attributes.title);
                            args.putString("subTitle", item.mInstrument.attributes.subTitle);
                            args.putString("bankIfsc", item.mInstrument.attributes.bankIfsc);
                            listener.onPaymentAction("UNI_UPI_ACCOUNT", args);
                        } else {
                            args.putString("default_app_package_name", attributes.bankIfsc);
                            args.putString("default_app_name", attributes.accountNumber);
                            listener.onPaymentAction("UNI_UPI_ACCOUNT", args);
                        }
                        break;
                    // Both OM and ADDOM send ADDOM with an empty Bundle; any type without a case
                    // sends nothing.
                    case "OM":
                    case "ADDOM":
                        listener.onPaymentAction("ADDOM", new Bundle());
                        break;
                }
            }
            // Runs for every active tap that did not take the tokenization return, including types
            // that matched no case. The item title is passed as the event's type.
            if (ObjectsUtils.isNonNull(item.mInstrument)) {
                if (ObjectsUtils.isNonNull(item.title)) {
                    logPaymentEvent(item.mInstrument.instrumentId, item.title.toString());
                }
            }
        }

        /**
         * Every subclass constructor passes GONE, so the arrow starts visible and the action
         * button hidden on all instrument rows.
         */
        protected void setActionVisibility(int visibility) {
            actionButton.setVisibility(visibility);
            // The arrow and action button are exclusive: the
            // arrow hides only while the button is shown.
            if (visibility == View.VISIBLE) {
                arrow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Default row for saved and selectable instruments. Icon, title, subtitle colour, security
     * labels and active state are all set on each bind because holders are recycled.
     */
    private class CardViewHolder extends BaseInstrumentViewHolder {

        public CardViewHolder(View itemView) {
            super(itemView);
            setActionVisibility(View.GONE);
        }

        @Override
        public void bindItem(InstrumentItem item) {
            super.bindItem(item);
            // Only CARD instruments get the item's content description, and only while
            // accessibility is enabled; other rows keep whatever description the view already had.
            if (AccessibilityUtils.isAccessibilityEnabled(context) && ObjectsUtils.isNonNull(item.mInstrument) &&
                    ObjectsUtils.isNonNull(item.mInstrument.attributes) && ObjectsUtils.isNotEmpty(item.mInstrument.attributes.type) &&
                    "CARD".equalsIgnoreCase(item.mInstrument.attributes.type)) {
                itemView.setContentDescription(item.contentDescription);
            }
            if (ObjectsUtils.isNotEmpty(item.imageUrl)) {
                // A remote image takes precedence when imageUrl is set, with the large drawable as
                // placeholder and as the icon again if the load is cleared. Otherwise the local
                // bitmap is used, falling back to the drawable.
                Glide.with(context).asBitmap().load(item.imageUrl).placeholder(item.drawableLarge)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                icon.setImageResource(item.drawableLarge);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                ImageExtensionsKt.setBitmapOrIcon(icon, resource, item.drawableLarge);
                            }
                        });
            } else {
                ImageExtensionsKt.setBitmapOrIcon(icon, item.imageBitmap, item.drawableLarge);
            }
            title.setText(item.title);
            String subTitle = item.subTitle;
            // Resets the subtitle to grey first, so a recycled row that last showed a pending card
            // does not keep the pending colour.
            subText.setTextColor(context.getResources().getColor(R.color.my_rides_grey_text));
            if (item.mInstrument != null) {
                if (item.mInstrument.attributes != null) {
                    // A status of authpending, in any case, turns the subtitle the
                    // verification-pending colour.
                    if ("authpending".equalsIgnoreCase(item.mInstrument.attributes.status)) {
                        subText.setTextColor(context.getResources().getColor(R.color.verification_pending));
                    }
                }
            }
            // Prepaid cards never show a subtitle: the null here hides the view further down.
            if (item.mInstrument != null) {
                if (item.mInstrument.attributes != null) {
                    if (ObjectsUtils.isNotEmpty(item.mInstrument.attributes.type)) {
                        if ("PREPAID_CARD".equalsIgnoreCase(item.mInstrument.attributes.type.toUpperCase())) {
                            subTitle = null;
                        }
                    }
                }
            }
            // Card subtitles pass through truncateTitle, which caps them at 12 characters; a null
            // card subtitle becomes an empty string, which then hides the view.
            if (item.mInstrument != null) {
                if (item.mInstrument.attributes != null) {
                    if (ObjectsUtils.isNotEmpty(item.mInstrument.attributes.type)) {
                        if ("CARD".equalsIgnoreCase(item.mInstrument.attributes.type.toUpperCase())) {
                            subTitle = truncateTitle(item.subTitle);
                        }
                    }
                }
            }
            if (ObjectsUtils.isEmpty(subTitle)) {
                subText.setVisibility(View.GONE);
            } else {
                subText.setText(subTitle);
                subText.setVisibility(View.VISIBLE);
            }
            // For VPA instruments with a bank code, the bank icon from UpiFlowController replaces
            // the icon set above, but only when it resolves to a positive resource id.
            String bankCode = item.mInstrument != null && item.mInstrument.attributes != null ? item.mInstrument.attributes.bankCode : null;
            if (ObjectsUtils.isNotEmpty(bankCode)) {
                if (item.mInstrument != null) {
                    if (item.mInstrument.attributes != null) {
                        if ("VPA".equalsIgnoreCase(item.mInstrument.attributes.type)) {
                            int drawable = UpiFlowController.getDrawableId(context, bankCode);
                            if (drawable > 0) {
                                icon.setImageDrawable(context.getResources().getDrawable(drawable));
                            }
                        }
                    }
                }
            }
            // Security labels apply to CARD instruments only. TokenizationHelper maps a non-null
            // secured flag to SECURED (tag shown) or NON_SECURED (prompt shown); a null flag or a
            // non-card row hides both.
            if (isCardInstrument(item)) {
                Boolean isSecured = item.mInstrument.attributes.secured;
                if (isSecured != null) {
                    PaymentSecurityType tokenizationType = TokenizationHelper.getTokenizationType(isSecured);
                    switch (tokenizationType) {
                        case SECURED:
                            showTokenizedCard();
                            break;
                        case NON_SECURED:
                            showCardSecurePrompt();
                            break;
                    }
                } else {
                    securedTag.setVisibility(View.GONE);
                    nonTokenizedText.setVisibility(View.GONE);
                }
            } else {
                securedTag.setVisibility(View.GONE);
                nonTokenizedText.setVisibility(View.GONE);
            }
            // Runs on every bind, active or not; the inactive-instrument event is sent only for
            // inactive rows.
            updateCardState(item.isActive, item.inActiveText, PaymentInstrumentUtils.getInstrumentType(item));
            // UPI intent rows hide the arrow that setActionVisibility left visible.
            if (ObjectsUtils.isNonNull(item.mInstrument) && ObjectsUtils.isNonNull(item.mInstrument.attributes) &&
                    "upi_intent".equalsIgnoreCase(item.mInstrument.attributes.type)) {
                arrow.setVisibility(View.GONE);
            }
            // A subtitle drawable id of 0 means none, so the image view is hidden.
            if (item.subTitleDrawable != 0) {
                subTextImage.setVisibility(View.VISIBLE);
                subTextImage.setImageResource(item.subTitleDrawable);
            } else {
                subTextImage.setVisibility(View.GONE);
            }
        }

        /**
         * Inactive rows dim the title, subtitle and icon to 20% alpha and show inActiveText in
         * dark red on the offer line. Active rows return to full alpha and make the offer line
         * INVISIBLE, so it still takes its space. The event fires on every bind of an inactive
         * row, including rebinds after scrolling.
         */
        private void updateCardState(boolean isActive, String inActiveText, String id) {
            if (!isActive) {
                PaymentAnalytics.sendInactiveInstrumentShown(id);
            }
            title.setAlpha(isActive ? 1f : 0.2f);
            subText.setAlpha(isActive ? 1f : 0.2f);
            icon.setAlpha(isActive ? 1f : 0.2f);
            offerText.setText(isActive ? "" : inActiveText);
            offerText.setVisibility(isActive ? View.INVISIBLE : View.VISIBLE);
            offerText.setTextColor(isActive ? context.getResources().getColor(R.color.sub_text_grey) : context.getResources().getColor(R.color.dk_red_dark));
        }

        /**
         * Keeps titles of 12 characters or fewer unchanged. A 19-character "1234 5678 9012 3456"
         * becomes "1234 5678 90" followed by the text_three_dots string, and null becomes an empty
         * string after a log message.
         */
        private String truncateTitle(String cardTitle) {
            String dot = "";
            if (null != cardTitle) {
                if (cardTitle.length() > 12) {
                    dot = context.getString(R.string.text_three_dots);
                    return cardTitle.substring(0, 12) + dot;
                }
            } else {
                OLog.logMessage("card title null");
                return "";
            }
            return cardTitle;
        }

        /**
         * Matches the exact CARD type, ignoring case, so PREPAID_CARD rows never get security
         * labels.
         */
        private boolean isCardInstrument(InstrumentItem item) {
            return ObjectsUtils.isNonNull(item.mInstrument) && ObjectsUtils.isNonNull(item.mInstrument.attributes) &&
                    ObjectsUtils.isNotEmpty(item.mInstrument.attributes.type) &&
                    "CARD".equalsIgnoreCase(item.mInstrument.attributes.type);
        }

        /**
         * Falls back to the secure-your-card string and dark red when the config leaves the name
         * or colour empty. A non-empty colour goes to Color.parseColor, which throws
         * IllegalArgumentException on a string it cannot parse.
         */
        private void showCardSecurePrompt() {
            NonTokenizedConfig config = TokenizationHelper.getNonTokenizedConfig();
            String displayName = TextUtils.isEmpty(config.getDisplayName()) ? context.getString(R.string.label_secure_your_card) : config.getDisplayName();
            String textColor = config.getColor();
            nonTokenizedText.setText(displayName);
            if (TextUtils.isEmpty(textColor)) {
                nonTokenizedText.setTextColor(ContextCompat.getColor(context, R.color.dk_red_dark));
            } else {
                nonTokenizedText.setTextColor(Color.parseColor(textColor));
            }
            nonTokenizedText.setVisibility(View.VISIBLE);
            securedTag.setVisibility(View.GONE);
        }

        /**
         * Passes the config values to the tag view as given and hides the prompt text, so only one
         * of the two labels is visible.
         */
        private void showTokenizedCard() {
            TokenizedConfig config = TokenizationHelper.getTokenizedConfig();
            securedTag.bindTag(config.getDisplayName(), config.getImage(), config.getTextColor(), config.getBgColor());
            securedTag.setVisibility(View.VISIBLE);
            nonTokenizedText.setVisibility(View.GONE);
        }
    }

    /**
     * Row for visual type 1 showing an icon, title and optional offer description. The subtitle,
     * action button and offer layout are hidden once at construction, and this holder never shows
     * them again.
     */
    private class OfferInstrumentViewHolder extends BaseInstrumentViewHolder {

        public OfferInstrumentViewHolder(View itemView) {
            super(itemView);
            subText.setVisibility(View.GONE);
            setActionVisibility(View.GONE);
            offerLayout.setVisibility(View.GONE);
        }

        @Override
        public void bindItem(InstrumentItem item) {
            super.bindItem(item);
            String offerMsg = item.offerDescription;
            icon.setImageResource(item.drawableLarge);
            title.setText(item.title);
            if (ObjectsUtils.isEmpty(offerMsg)) {
                offerText.setVisibility(View.GONE);
            } else {
                offerText.setText(offerMsg);
                offerText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ignores the item on click and always sends the "skip setup" action with an empty Bundle; the
     * click listener is the plain method reference, with no position check.
     */
    private class SkipSetupViewHolder extends RecyclerView.ViewHolder implements BindableItemHolder {
        private final AppCompatTextView skipSetupLabel;

        public SkipSetupViewHolder(View itemView) {
            super(itemView);
            skipSetupLabel = itemView.findViewById(R.id.doItLater);
            itemView.setOnClickListener(this::deBounceOnClick);
        }

        @Override
        public void bindItem(InstrumentItem item) {
            skipSetupLabel.setText(item.title);
        }

        @Override
        public void deBounceOnClick(View view) {
            listener.onPaymentAction("skip setup", new Bundle());
        }
    }

    /**
     * Draws the strip content not from the item but from the latest payment response: the live
     * value in BookingRepository first, then the payment details stored in CustomerSession.
     */
    private class OfferStripViewHolder extends RecyclerView.ViewHolder implements BindableItemHolder {

        private final PaymentListOfferItem offerItem;

        public OfferStripViewHolder(FrameCardBinding binding) {
            super(binding.getRoot());
            offerItem = new PaymentListOfferItem(binding);
            itemView.setOnClickListener(this::deBounceOnClick);
        }

        @Override
        public void bindItem(InstrumentItem item) {
            PaymentListOfferItem.UiModel uiModel = new PaymentListOfferItem.UiModel();
            PaymentResponse paymentResponse = BookingRepository.getInstance().getPaymentResultLive().getValue();
            OfferStrip offerStrip = paymentResponse == null ? null : paymentResponse.offerStrip;
            if (offerStrip == null) {
                CustomerSession customerSession = CustomerSession.getInstance(context);
                PaymentResponse paymentDetails = customerSession.getPaymentDetails();
                if (paymentDetails != null) {
                    offerStrip = paymentDetails.offerStrip == null ? null : paymentDetails.offerStrip;
                }
            }
            // When neither source has a strip, nothing is bound and no shown event is sent.
            // Otherwise an empty header or text falls back to a resource string, and the shown
            // event fires on every bind.
            if (ObjectsUtils.isNonNull(offerStrip)) {
                uiModel.title = ObjectsUtils.isNotEmpty(offerStrip.header) ? offerStrip.header : context.getString(R.string.payment_offer_fallback_header);
                uiModel.subtitle = ObjectsUtils.isNotEmpty(offerStrip.text) ? offerStrip.text : context.getString(R.string.payment_offer_fallback_subheader);
                offerItem.bind(uiModel);
                PaymentAnalytics.sendFtuxOfferStripShown(source, analyticsEnabled);
            }
        }

        @Override
        public void deBounceOnClick(View view) {
            // Every tap sends the clicked event and then the "offers" action with an empty Bundle.
            PaymentAnalytics.sendFtuxOfferStripClicked(source, analyticsEnabled);
            listener.onPaymentAction("offers", new Bundle());
        }
    }

    /**
     * Static, so unlike the other holders it cannot reach adapter fields. It takes its context
     * from the item view, has no click handling, and shows a header plus a timed segment strip.
     */
    private static class UpsellViewHolder extends RecyclerView.ViewHolder implements BindableItemHolder {

        private final AppCompatTextView headerText;
        /**
         * One timer per holder; startCountdown cancels the previous one so a rebind never leaves
         * two timers toggling the same layout.
         */
        private CountDownTimer countdownTimer;

        protected final FrameLayout layout;
        protected final AppCompatTextView upsellTitle;
        protected final AppCompatTextView upsellSubtext;
        private ConstraintLayout backgroundLayout;
        /**
         * Reads and writes the toast flag in the default SharedPreferences. Once a countdown tick
         * sets it, later binds with the same preferences skip the strip.
         */
        private SessionPreferences perfTracker;

        public UpsellViewHolder(@NonNull View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.headerText);
            layout = itemView.findViewById(R.id.layout_ola);
            upsellTitle = itemView.findViewById(R.id.upsell_title);
            upsellSubtext = itemView.findViewById(R.id.upsell_subtext);
            perfTracker = new SessionPreferences(PreferenceManager.getDefaultSharedPreferences(itemView.getContext()));
            backgroundLayout = itemView.findViewById(R.id.background_lay);
            AccessibilityKt.setAppCompatTextViewHeading(headerText);
        }

        /**
         * The strip stays as it is until the image arrives. Then the image becomes the background
         * and the layout fades from 0 to full alpha over 1000 ms; a cleared load changes nothing.
         */
        private void loadBackground(String url) {
            Glide.with(backgroundLayout.getContext())
                    .load(url)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                            backgroundLayout.setBackground(resource);
                            layout.setVisibility(View.VISIBLE);
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(layout, "alpha", 0f, 1f);
                            alpha.setDuration(1000);
                            alpha.start();
                        }
                    });
        }

        /**
         * Ticks once per second, and CountDownTimer delivers its first onTick right after start.
         * Each tick keeps the layout visible and sets the toast flag, and onFinish hides it. For
         * example, a segment timer of 5 gives 5000 ms.
         */
        private void startCountdown(long millis) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    layout.setVisibility(View.VISIBLE);
                    if (perfTracker != null) {
                        perfTracker.setShowOlaToast(true);
                    }
                }

                @Override
                public void onFinish() {
                    layout.setVisibility(View.GONE);
                }
            }.start();
        }

        @Override
        public void bindItem(InstrumentItem item) {
            // The header text is always set from the title. The strip also needs a configuration,
            // a segment strip stored under the title, the title's upper- or lower-case form among
            // the keys, and the toast flag unset.
            headerText.setText(item.title);
            ConfigurationResponse response = BookingRepository.getInstance().getConfigurationLive().getValue();
            if (response != null && response.getSegmentStrips() != null && item.title != null &&
                    response.getSegmentStrips().get(item.title) != null) {
                if (ObjectsUtils.isNonNull(item.title) &&
                        (response.getSegmentStrips().containsKey(item.title.toString().toUpperCase()) ||
                                response.getSegmentStrips().containsKey(item.title.toString().toLowerCase()))) {
                    if (perfTracker != null && !perfTracker.isShowOlaToast()) {
                        // Background, title and subtitle are applied only when the header, subtext
                        // and image URL are all present, but the countdown starts either way.
                        // getSegmentTimer is treated as seconds and multiplied by 1000.
                        if (response.getSegmentStrips().get(item.title) != null && response.getSegmentStrips().get(item.title).getHeader() != null &&
                                response.getSegmentStrips().get(item.title).getSubText() != null &&
                                response.getSegmentStrips().get(item.title).getBgImgUrl() != null) {
                            loadBackground(response.getSegmentStrips().get(item.title).getBgImgUrl());
                            upsellTitle.setText(response.getSegmentStrips().get(item.title).getHeader());
                            upsellSubtext.setText(response.getSegmentStrips().get(item.title).getSubText());
                        }
                        startCountdown(response.getSegmentTimer() * 1000L);
                    }
                }
            } else {
                // With no matching segment strip, the layout is hidden; when a strip matches but
                // the flag is already set, the layout is left as it was.
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for visual type 8, which requires the item to be a UpiAccountItem. A linked account
     * overwrites the item's image URL, title, subtitle and text colour from its attributes, so
     * later binds and clicks see those values.
     */
    private class LinkedInstrumentViewHolder extends BaseInstrumentViewHolder {

        public LinkedInstrumentViewHolder(View itemView) {
            super(itemView);
            setActionVisibility(View.GONE);
        }

        @Override
        public void bindItem(InstrumentItem item) {
            super.bindItem(item);
            boolean isLinked = false;
            if (((UpiAccountItem) item).isInstrumentLinked()) {
                isLinked = true;
                InstrumentAttributes attributes = item.mInstrument.attributes;
                item.imageUrl = attributes.iconUrl;
                item.title = attributes.title;
                item.subTitle = attributes.subTitle;
                item.textColor = attributes.textColor;
            }
            if (ObjectsUtils.isNotEmpty(item.imageUrl)) {
                // load uri image using glide
                Glide.with(context).asBitmap().load(item.imageUrl).placeholder(item.drawableLarge)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                icon.setImageResource(item.drawableLarge);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                ImageExtensionsKt.setBitmapOrIcon(icon, resource, item.drawableLarge);
                            }
                        });

            } else {
                // load icon from drawable
                ImageExtensionsKt.setBitmapOrIcon(icon, item.imageBitmap, item.drawableLarge);
            }

            // Parses a custom subtitle colour when one is present; otherwise resets it to grey so
            // a recycled row does not keep an earlier colour.
            if (ObjectsUtils.isNotEmpty(item.textColor)) {
                subText.setTextColor(android.graphics.Color.parseColor(item.textColor));
            } else {
                subText.setTextColor(context.getResources().getColor(R.color.my_rides_grey_text));
            }
            // a linked instrument shows its new title and subtitle when both are present
            if (isLinked && ObjectsUtils.isNotEmpty(item.newTitle) && ObjectsUtils.isNotEmpty(item.newSubTitle)) {
                title.setText(item.newTitle);
                subText.setText(item.newSubTitle);
            } else {
                title.setText(item.title);
                String subTitle = item.subTitle;
                if (ObjectsUtils.isEmpty(subTitle)) {
                    subText.setVisibility(View.GONE);
                } else {
                    subText.setText(subTitle);
                    subText.setVisibility(View.VISIBLE);
                }
            }
            if (ObjectsUtils.isNonNull(item.mInstrument)) {
                if (ObjectsUtils.isNonNull(item.mInstrument.attributes) &&
                        "upi_intent".equalsIgnoreCase(item.mInstrument.attributes.type)) {
                    arrow.setVisibility(View.GONE);
                }
            }
            // An empty offer description hides the offer line entirely (GONE), unlike the
            // INVISIBLE state used by card rows.
            String offerMsg = item.offerDescription;
            if (ObjectsUtils.isEmpty(offerMsg)) {
                offerText.setVisibility(View.GONE);
            } else {
                offerText.setText(offerMsg);
                offerText.setVisibility(View.VISIBLE);
            }
            // A subtitle drawable id of 0 means none, so the image view is hidden.
            if (item.subTitleDrawable != 0) {
                subTextImage.setVisibility(View.VISIBLE);
                subTextImage.setImageResource(item.subTitleDrawable);
            } else {
                subTextImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null instrument or an empty id counts as having no id, which keeps the tap in the type
     * switch even with tokenization on.
     */
    private boolean hasInstrumentId(Instrument instrument) {
        return instrument != null && ObjectsUtils.isNotEmpty(instrument.instrumentId);
    }

    /**
     * Each event built here carries a single Source entry, set to the adapter's source.
     */
    private void trackAnalytics(String eventName) {
        Map<String, String> map = new HashMap<>();
        map.put("Source", source);
        Analytics.trackEvent(eventName, map);
    }

    /**
     * Called only from deBounceOnClick, with the item title passed as instrumentType.
     */
    private void logPaymentEvent(String instrumentId, String instrumentType) {
        PaymentAnalytics.sendPaymentItemClicked(instrumentId, instrumentType);
    }
}
