/*
 * Shows a list of payment instruments as rows of five kinds: group separators, selectable payment
 * modes, action links, import-VPA prompts and authorize text. getItemViewType classifies each
 * InstrumentItem from its instrument attributes. onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills it. The chosen row is held in selectedPosition, which
 * setItems seeds by matching an instrument id and which clicks on mode rows then move. Row clicks
 * go to PaymentModeCallback: mode rows call onInstrumentSelected, while action and import rows
 * call onActionSelected with the upper-cased attribute type.
 */
package com.lorvinor.customer.payments.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.PaymentAnalytics;
import com.lorvinor.customer.payments.listeners.PaymentModeCallback;
import com.lorvinor.customer.payments.models.InstrumentItem;

import java.util.ArrayList;
import java.util.List;

import yoda.payment.model.AvailabilityRule;
import yoda.payment.model.InstrumentAttributes;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class PaymentModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PaymentAnalytics analytics;
    private Context context;
    private List<InstrumentItem> items;
    PaymentModeCallback listener;
    /**
     * Index into items of the chosen mode row, or -1 for none. setItems resets it, ModeItemHolder
     * clicks move it, and onBindViewHolder compares it with each position to set the radio button.
     */
    private int selectedPosition = -1;
    /**
     * When non-null, a mode row whose availability rule lists currencies that do not contain this
     * value is drawn dimmed with an error subtitle and ignores clicks.
     */
    private String currency;
    private String analyticsSource;
    private String analyticsCategory;
    /**
     * Set true the first time an authorize-text holder is inflated; nothing in this class resets
     * it.
     */
    private boolean authorizeShown;
    /**
     * Kept here and also passed to analytics as its profile in setSearchText.
     */
    private String searchText;
    /**
     * Passed to InstrumentItem.getOfferText when binding, so the offer subtitle shown depends on
     * which offer this adapter was built for.
     */
    private final String offerId;

    public PaymentModeAdapter(Context context, PaymentModeCallback listener, String analyticsCategory, String currency, String analyticsSource, String offerId) {
        this.context = context;
        this.listener = listener;
        this.offerId = offerId;
        this.analyticsCategory = analyticsCategory;
        this.currency = currency;
        this.analyticsSource = analyticsSource;
        // Built once from the constructor's category and source; setSearchText later adds a
        // profile to this same instance.
        analytics = new PaymentAnalytics(analyticsCategory, analyticsSource);
    }


    /**
     * Holder for view type 0 rows, which onBindViewHolder never fills with data.
     */
    public static class GroupSeparatorHolder extends RecyclerView.ViewHolder {
        public GroupSeparatorHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for view type 4 rows; onBindViewHolder sets only the text, from the item title.
     */
    public static class AuthorizeHolder extends RecyclerView.ViewHolder {
        protected TextView authorizeText;

        public AuthorizeHolder(View itemView) {
            super(itemView);
            authorizeText = (TextView) itemView.findViewById(R.id.authorize_text);

        }
    }

    /**
     * Holder for view type 3 rows. A click skips the disabled and currency checks used for mode
     * rows and goes straight to onActionSelected.
     */
    public class ImportVpaHolder extends RecyclerView.ViewHolder implements DebounceClickListener {
        protected TextView titleText;
        protected TextView subtitleText;
        protected ImageView icon;

        public ImportVpaHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.card_title_text);
            icon = (ImageView) itemView.findViewById(R.id.card_image);
            subtitleText = ((TextView) itemView.findViewById(R.id.card_subtitle_text));
            View mSeparatorLine = itemView.findViewById(R.id.bottom_seprator_line);
            // The bottom separator is always shown for this row kind and is not changed again on
            // bind.
            mSeparatorLine.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void deBounceOnClick(View view) {
            InstrumentItem instrumentItem = items.get(getLayoutPosition());
            if (listener != null) {
                if (instrumentItem.mInstrument.attributes != null && instrumentItem.mInstrument.attributes.type != null) {
                    // Upper-casing means the callback gets, for example, "SETUP_EXTERNAL_VPA"
                    // whatever case the data used; nothing is sent if the attributes or their type
                    // are null.
                    listener.onActionSelected(instrumentItem.mInstrument.attributes.type.toUpperCase(), instrumentItem);
                }
            }
        }
    }

    /**
     * Holder for view type 1 rows, the only rows with a radio button and the only ones that change
     * selectedPosition.
     */
    public class ModeItemHolder extends RecyclerView.ViewHolder implements DebounceClickListener {
        protected TextView titleText;
        protected TextView subtitleText;
        protected ImageView icon;
        protected View separatorLine;
        protected RadioButton radioButton;

        public ModeItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.card_title_text);
            subtitleText = ((TextView) itemView.findViewById(R.id.card_subtitle_text));
            icon = (ImageView) itemView.findViewById(R.id.card_image);
            separatorLine = itemView.findViewById(R.id.bottom_seprator_line);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
            itemView.setOnClickListener(this);
        }

        @Override
        public void deBounceOnClick(View view) {
            PaymentModeCallback listener = PaymentModeAdapter.this.listener;
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the holder is being removed or while an
            // update is pending, and items.get would fail on it, so the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            InstrumentItem item = items.get(position);
            // A disabled item ignores the click completely: the selection stays and the listener
            // is not called.
            if (!item.isDisabled) {
                // Items not offered in the current currency cannot be selected
                if (currency != null) {
                    AvailabilityRule availabilityRule = item.mInstrument.availabilityRule;
                    if (availabilityRule != null && availabilityRule.getCurrency() != null
                            && !item.mInstrument.availabilityRule.getCurrency().contains(currency)) {
                        return;
                    }
                }
                if (selectedPosition != position) {
                    notifyItemChanged(selectedPosition);
                }
                // Example: with row 2 selected, a click on row 5 rebinds rows 2 and 5, sets
                // selectedPosition to 5 and sends item 5 to the listener. Clicking row 5 again
                // rebinds only row 5 and calls the listener again.
                selectedPosition = position;
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onInstrumentSelected(items.get(position));
                }
            }
        }
    }

    /**
     * Holder for view type 2 rows. A click logs analytics for some types and then forwards the
     * upper-cased type to onActionSelected.
     */
    public class ActionItemHolder extends RecyclerView.ViewHolder implements DebounceClickListener {
        protected TextView titleText;
        protected ImageView icon;

        public ActionItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void deBounceOnClick(View view) {
            InstrumentItem instrumentItem = items.get(getLayoutPosition());
            if (instrumentItem.mInstrument.attributes != null && instrumentItem.mInstrument.attributes.type != null) {
                // The four add-card variants log one event and ADDOM logs another; any other type
                // only reaches the callback. The analytics call happens even when listener is
                // null.
                switch (instrumentItem.mInstrument.attributes.type.toUpperCase()) {
                    case "ADDCARD":
                    case "ADDPREPAIDCARD":
                    case "ADDANOTHERCARD":
                    case "ADDANOTHERPREPAIDCARD":
                        analytics.addCardClicked();
                        break;
                    case "ADDOM":
                        analytics.addMoreOmClicked();
                        break;
                }
                if (listener != null) {
                    listener.onActionSelected(instrumentItem.mInstrument.attributes.type.toUpperCase(), instrumentItem);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Before the first setItems the list is null and the adapter reports zero rows, so the
        // other methods, which read items directly, are not called.
        return items == null ? 0 : items.size();
    }

    // 0: group separator, 1: payment mode, 2: action, 3: import VPA, 4: authorize text
    @Override
    public int getItemViewType(int position) {
        InstrumentItem item = items.get(position);
        if (item.mInstrument != null && item.mInstrument.attributes != null) {
            if (("ADD_EXTERNAL_VPA".equalsIgnoreCase(item.mInstrument.attributes.type)
                    || "SETUP_EXTERNAL_VPA".equalsIgnoreCase(item.mInstrument.attributes.type))
                    && item.title != null && !context.getString(R.string.add_existing_vpa).equalsIgnoreCase(item.title.toString())) {
                return 3;
            } else if ("AUTHORIZE_TEXT".equalsIgnoreCase(item.mInstrument.attributes.type)) {
                return 4;
            } else if (item.isAction) {
                return 2;
            }
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InstrumentItem instrumentItem = items.get(position);
        // Type 0 has no case below, so separator rows get no data.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 1:
                ModeItemHolder itemHolder = ((ModeItemHolder) holder);

                // Holders are recycled, so colour, alpha and radio visibility are reset here
                // before the branches below change only some of them.
                itemHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.payment_card_title_color));
                itemHolder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.my_rides_grey_text));
                itemHolder.itemView.setAlpha(1);
                itemHolder.radioButton.setSelected((boolean) (instrumentItem.isSelected));
                itemHolder.radioButton.setVisibility(View.VISIBLE);
                // selectedPosition decides selection, and the item's isSelected flag is
                // overwritten to match it, so a flag set on the item elsewhere is replaced at
                // bind.
                boolean isSelected = selectedPosition == position;
                itemHolder.radioButton.setSelected(isSelected);
                instrumentItem.isSelected = isSelected;
                String paymentMode = null;
                String paymentSubMode = null;
                // When attributes are null, paymentMode stays null and none of the type
                // comparisons below match.
                InstrumentAttributes attributes = instrumentItem.mInstrument.attributes;
                if (attributes != null) {
                    paymentMode = attributes.type;
                    paymentSubMode = attributes.vpaSource;
                }
                itemHolder.subtitleText.setVisibility(View.GONE);
                // Card rows show the compact title and all other rows show the full title.
                if ("CARD".equalsIgnoreCase(paymentMode) || "PREPAID_CARD".equalsIgnoreCase(paymentMode)) {
                    itemHolder.titleText.setText(instrumentItem.compactTitle);
                } else {
                    itemHolder.titleText.setText(instrumentItem.title);
                }
                // Subtitle priority: the selected subtitle for a selected row, then offer text in
                // green, then the unavailable message in red with a dimmed row, and only then the
                // type-specific cases.
                if (ObjectsUtils.isNotNull(instrumentItem.selectedSubtitle) && instrumentItem.isSelected) {
                    itemHolder.subtitleText.setText(instrumentItem.selectedSubtitle);
                    itemHolder.subtitleText.setVisibility(View.VISIBLE);
                } else if (ObjectsUtils.isNotEmptyText(instrumentItem.getOfferText(offerId))) {
                    itemHolder.subtitleText.setText(instrumentItem.getOfferText(offerId));
                    itemHolder.subtitleText.setTextColor(context.getResources().getColor(R.color.color_54a624));
                    itemHolder.subtitleText.setVisibility(View.VISIBLE);
                } else if (instrumentItem.isDisabled || (currency != null && ObjectsUtils.isNotNull(instrumentItem.mInstrument.availabilityRule) &&
                        ObjectsUtils.isNotEmpty(instrumentItem.mInstrument.availabilityRule.getCurrency())
                        && !instrumentItem.mInstrument.availabilityRule.getCurrency().contains(currency))) {
                    // Falls back to the generic disabled text when the item has no subtitle of its
                    // own.
                    itemHolder.subtitleText.setText(ObjectsUtils.isNotEmptyText(instrumentItem.subTitle) ? instrumentItem.subTitle : context.getString(R.string.payment_mode_disabled_text));
                    itemHolder.subtitleText.setTextColor(Color.parseColor("#f06057"));
                    itemHolder.subtitleText.setVisibility(View.VISIBLE);
                    itemHolder.itemView.setAlpha(0.4f);
                } else {
                    // Only external-VPA items that getItemViewType did not send to type 3 get
                    // here. The dimming is visual: a click is judged on isDisabled and currency,
                    // not on type.
                    if ("ADD_EXTERNAL_VPA".equalsIgnoreCase(paymentMode)) {
                        itemHolder.subtitleText.setText(instrumentItem.mInstrument.attributes.subTitle);
                        itemHolder.subtitleText.setTextColor(Color.parseColor("#f06057"));
                        itemHolder.subtitleText.setVisibility(View.VISIBLE);
                        itemHolder.itemView.setAlpha(0.4f);
                    } else if ("wallets".equalsIgnoreCase(paymentMode)) {
                        itemHolder.titleText.setTextColor(ContextCompat.getColor(itemHolder.titleText.getContext(), R.color.plus_more_text_color));
                        itemHolder.icon.setVisibility(View.INVISIBLE);
                        itemHolder.radioButton.setVisibility(View.INVISIBLE);
                        itemHolder.subtitleText.setText(instrumentItem.mInstrument.attributes.subTitle);
                        itemHolder.subtitleText.setVisibility(View.VISIBLE);
                    } else if (("CARD".equalsIgnoreCase(paymentMode) || "PREPAID_CARD".equalsIgnoreCase(paymentMode)) && isSelected && instrumentItem.isNonTrusted) {
                        itemHolder.subtitleText.setVisibility(View.VISIBLE);
                        itemHolder.subtitleText.setText(instrumentItem.selectedSubtitle);
                    } else {
                        itemHolder.titleText.setTextColor(ContextCompat.getColor(itemHolder.titleText.getContext(), R.color.payment_card_title_color));
                        itemHolder.subtitleText.setVisibility(View.GONE);
                        itemHolder.itemView.setAlpha(1);
                    }
                }
                // The icon is made visible again for every other type because a recycled holder
                // may have been a wallets row with the icon hidden.
                if (!"wallets".equalsIgnoreCase(paymentMode)) {
                    itemHolder.icon.setVisibility(View.VISIBLE);
                    itemHolder.icon.setImageResource(instrumentItem.drawableMedium);
                    if ("VPA".equalsIgnoreCase(paymentMode)) {
                        itemHolder.icon.setContentDescription("Upi");
                    } else {
                        itemHolder.icon.setContentDescription("");
                    }
                } else {
                    itemHolder.icon.setContentDescription("");
                }
                // The separator shows when the next row is of type 1, 2 or 3 and hides before a
                // group separator (0) or authorize text (4). The last row always shows it.
                // Example: row 3 of 5 followed by a type 0 row gets INVISIBLE.
                if (position < items.size() - 1) {
                    int nextItemViewType = getItemViewType(position + 1);
                    if (nextItemViewType > 0 && nextItemViewType != 4) {
                        itemHolder.separatorLine.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.separatorLine.setVisibility(View.INVISIBLE);
                    }
                } else {
                    itemHolder.separatorLine.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                ActionItemHolder actionItem = ((ActionItemHolder) holder);
                actionItem.titleText.setText(instrumentItem.title);
                actionItem.icon.setImageResource(instrumentItem.drawableMedium);
                // The text colour is chosen from drawableLarge even though the icon shown comes
                // from drawableMedium.
                if (instrumentItem.drawableLarge == R.drawable.add_card_dark) {
                    actionItem.titleText.setTextColor(context.getResources().getColor(R.color.add_card_text_color));
                } else {
                    actionItem.titleText.setTextColor(context.getResources().getColor(R.color.payment_card_title_color));
                }
                break;
            case 3:
                ImportVpaHolder vpaHolder = ((ImportVpaHolder) holder);
                vpaHolder.titleText.setText(instrumentItem.title);
                vpaHolder.icon.setImageResource(instrumentItem.drawableMedium);
                // When subTitle is empty, the text view keeps whatever text it already had but is
                // still made visible.
                if (ObjectsUtils.isNotEmptyText(instrumentItem.subTitle)) {
                    vpaHolder.subtitleText.setText(instrumentItem.subTitle);
                }
                vpaHolder.subtitleText.setVisibility(View.VISIBLE);
                break;
            case 4:
                AuthorizeHolder authorizeHolder = ((AuthorizeHolder) holder);
                authorizeHolder.authorizeText.setText(instrumentItem.title);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 to 4, and each has a case here, so the holder returned is
        // set for every type it produces.
        RecyclerView.ViewHolder holder = null;
        View parentView = null;
        switch (viewType) {
            case 0:
                parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_group_seprator_view, parent, false);
                holder = new GroupSeparatorHolder(parentView);
                break;
            case 2:
                parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_action_item_view, parent, false);
                holder = new ActionItemHolder(parentView);
                break;
            case 1:
                parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_mode_item_view, parent, false);
                holder = new ModeItemHolder(parentView);
                break;
            case 3:
                parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_import_vpa_view, parent, false);
                holder = new ImportVpaHolder(parentView);
                break;
            case 4:
                parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_authorize_seprator_view, parent, false);
                holder = new AuthorizeHolder(parentView);
                // Set when the holder is created, not when it is bound, so recycling or rebinding
                // does not set it again.
                authorizeShown = true;
                break;
        }

        return holder;
    }

    /**
     * Replaces the contents of the one list this adapter owns. No notify call is made here, so the
     * RecyclerView shows the new rows only after the caller notifies it.
     */
    public void setItems(List<InstrumentItem> newItems, String selectedUrn) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        selectedPosition = -1;
        // Searching newItems before copying them works because items was just cleared, so each
        // index in newItems is the same index in items.
        selectInstrumentById(newItems, selectedUrn);
        items.addAll(newItems);
    }

    /**
     * Marks the first item whose instrument id equals selectedUrn. With no match, selectedPosition
     * stays at the -1 set by setItems, and null or empty ids select nothing.
     */
    private void selectInstrumentById(List<InstrumentItem> items, String selectedUrn) {
        if (TextUtils.isEmpty(selectedUrn)) {
            selectedPosition = -1;
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            // Items without an instrument, such as group separators, are skipped; a null
            // instrumentId never equals a non-empty urn.
            if (items.get(i).mInstrument != null && selectedUrn.equals(items.get(i).mInstrument.instrumentId)) {
                selectedPosition = i;
                break;
            }
        }
    }

    /**
     * Besides storing the text, this updates the analytics profile, so later analytics events from
     * this adapter use it.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        analytics.setProfile(searchText);
    }
}
