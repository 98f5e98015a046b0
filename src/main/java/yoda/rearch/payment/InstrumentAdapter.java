/*
 * Turns a list of payment InstrumentItem rows into a RecyclerView of payment choices: saved
 * instruments, card and UPI rows, add-method actions, subheadings, info lines and an offer strip.
 * Each item's visual type picks the row kind. submitInstruments diffs the incoming list against
 * the held one with DiffUtil, dispatches the updates, then stores the list and logs the ids shown.
 * onBindViewHolder builds an InstrumentUiModel per row from the item, the payment params, the
 * checked states and session data. Selection lives in selectedPosition, pendingPosition and a
 * single-mode SelectionManager, whose Selectable holders mark the chosen item and report it to the
 * PaymentResultListener; a pending position is restored the next time that row binds.
 */
package yoda.rearch.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.daltetia.databinding.FrameCardBinding;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.models.ContentData;
import com.lorvinor.customer.payments.models.EnableDisclaimerText;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.UpiAccountItem;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.card.intent.CardIntentMode;
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest;

import daltetia.payment.InstrumentUiModel;
import daltetia.payment.PaymentCallback;
import daltetia.payment.PaymentEventListener;
import daltetia.payment.PaymentInfoItem;
import daltetia.payment.PaymentListOfferItem;
import daltetia.payment.PaymentMethodItemHolder;
import daltetia.payment.PaymentOptionViewHolder;
import daltetia.payment.PaymentParams;
import daltetia.payment.PaymentSubheadingItem;
import daltetia.payment.PaymentViewFactory;
import daltetia.utils.SelectionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yoda.extensions.StringUtils;
import yoda.payment.RazorpayManager;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.OfferStrip;
import yoda.payment.model.PaymentOffer;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Row kinds are keyed by InstrumentItem.getVisualType(). The same integers drive
 * onCreateViewHolder, onBindViewHolder and the diff, so a new kind must be added to both switches.
 */
class InstrumentAdapter extends RecyclerView.Adapter {

    /**
     * One factory instance is handed to every instrument and wallet row component this adapter
     * creates.
     */
    private final PaymentViewFactory viewFactory = new ExpandedPaymentViewFactoryImpl();

    /**
     * Used for string resources, Glide loads, session lookups and starting the card activity, so
     * it must stay valid while rows are bound or clicked.
     */
    private Context context;
    /**
     * Null until the first submitInstruments; every count, lookup and diff treats null as an empty
     * list.
     */
    private List<InstrumentItem> instruments;
    /**
     * Supplies the per-type label for instrument rows. Track-ride mode also needs it to be
     * non-null.
     */
    private PaymentCallback typeLabelProvider;
    /**
     * Receives every item the user picks, whether by selection, by tapping an unlinked UPI row, or
     * by tapping an offer or action row.
     */
    private final PaymentResultListener itemListener;
    /**
     * Adapter position of the current choice. It starts at 0 because the int is not initialised,
     * so getSelectedItem returns the first row before any click.
     */
    private int selectedPosition;
    /**
     * Read only when building the extras of track-ride wallet rows.
     */
    private String currencyCode;
    private boolean trackRideMode;
    private String sourceScreen;
    private PaymentParams paymentParams;
    /**
     * Maps instrumentId to the verified flag shown on instrument and card rows. A row whose id is
     * absent keeps the model's default.
     */
    private Map<String, Boolean> checkedStates;
    /**
     * Passed to getOfferText, to the session's offer filter and into the disclaimer template
     * footers.
     */
    private String paymentMode;
    private String categoryName;
    /**
     * Forwarded only to the wallet row components used in track-ride mode.
     */
    private daltetia.payment.InstrumentViewHolder.SelectionListener actionListener;
    /**
     * Starts from the low_balance_text resource and can be replaced through setLowBalanceText.
     */
    private String lowBalanceText;
    private PaymentEventListener instrumentListener;
    /**
     * Position whose selection is restored on its next bind; -1 means none. It also starts at 0,
     * so row 0 restores a selection on its first bind unless setPendingPosition runs before then.
     */
    private int pendingPosition;
    /**
     * Created lazily the first time a credit-type instrument binds, then reused for later fetches.
     */
    private OlaMoneyBalanceLoader creditBalanceHelper;
    /**
     * Kept in a field because fetchBalance only gets a WeakReference. Without this strong
     * reference the listener could be collected before the balance arrives.
     */
    private BalanceLoadListener creditBalanceListener;
    /**
     * Disclaimer switches per screen; null turns every disclaimer card off.
     */
    private EnableDisclaimerText disclaimerText;
    private boolean fullPaymentSheet;
    /**
     * SINGLE mode means at most one Selectable is selected at a time.
     */
    private SelectionManager selectionManager = new SelectionManager(SelectionManager.SelectionMode.SINGLE);

    /**
     * Type of the last row whose disclaimer card was shown. It is handed to bindSelection so a row
     * can tell it is not the same row that showed the card before; an empty string means none.
     */
    String previousItemType = "";

    /**
     * Assignment order matters: updateTrackRideFlag reads typeLabelProvider, so the callback has
     * to be stored first.
     */
    public InstrumentAdapter(final PaymentResultListener listener, final Context context, final PaymentCallback callback, String currency, String sourceScreen, daltetia.payment.InstrumentViewHolder.SelectionListener actionListener, Map<String, Boolean> checkedStates, PaymentEventListener instrumentListener) {
        this.itemListener = listener;
        this.context = context;
        this.typeLabelProvider = callback;
        this.currencyCode = currency;
        this.sourceScreen = sourceScreen;
        this.actionListener = actionListener;
        this.checkedStates = checkedStates;
        lowBalanceText = context.getString(R.string.low_balance_text);
        this.instrumentListener = instrumentListener;
        updateTrackRideFlag(sourceScreen);
    }

    /**
     * Runs before instruments is replaced, so instruments is the old list here and newList is the
     * incoming one; newList must be non-null.
     */
    private DiffUtil.Callback diffChecker(final List<InstrumentItem> newList, final boolean forceRefresh) {
        return new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // A null old list counts as empty, so the first submit is seen as pure insertions.
                return instruments == null ? 0 : instruments.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            // Rows count as the same item whenever their visual types match. The diff then turns a
            // swap between two instruments of one kind into a change, not a move.
            @Override
            public boolean areItemsTheSame(int i, int i1) {
                return instruments != null && instruments.get(i).getVisualType() == newList.get(i1).getVisualType();
            }

            // forceRefresh, or any pair touching a pending selection change, makes the pair differ
            // so that row is rebound even when its item is equal.
            @Override
            public boolean areContentsTheSame(int i, int i1) {
                return instruments != null && !forceRefresh && !isPendingChange(i, i1) && instruments.get(i).equals(newList.get(i1));
            }

            // Applies only while the current and pending positions differ. With selectedPosition 2
            // and pendingPosition 5, any pair whose old or new index is 2 or 5 is treated as
            // changed; with both at 3 nothing is forced.
            private boolean isPendingChange(int oldPos, int newPos) {
                return selectedPosition != pendingPosition &&
                        (selectedPosition == oldPos || selectedPosition == newPos || pendingPosition == oldPos || pendingPosition == newPos);
            }

        };
    }

    /**
     * Places the balance string into the ola_amount format resource.
     */
    private String formatAmount(final String balance) {
        return String.format(context.getString(R.string.ola_amount), balance);
    }

    private int getListSize() {
        return instruments != null ? instruments.size() : 0;
    }

    @Override
    public int getItemCount() {
        return getListSize();
    }

    @Override
    public int getItemViewType(final int position) {
        // With no list every position reports type 0, though getItemCount is then 0 and nothing is
        // asked for.
        return instruments == null ? 0 : instruments.get(position).getVisualType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Type 0 and unknown types get InstrumentViewHolder, 1 a wallet or action row, 2 a
        // subheading, 4 an info line, 6 the offer strip, 7 an action row and 8 a CardViewHolder.
        // Unknown types have no bind case and stay unbound.
        switch (viewType) {
            case 0:
                return new InstrumentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(PaymentOptionViewHolder.getLayoutId(), parent, false), typeLabelProvider, instrumentListener);

            case 1:
                // onBindViewHolder casts type 1 holders on the same flag, so trackRideMode must
                // not change between creating and binding these rows.
                if (trackRideMode) {
                    return new WalletViewHolder(LayoutInflater.from(parent.getContext()).inflate(daltetia.payment.InstrumentViewHolder.getLayoutResId(), parent, false));
                } else {
                    return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(PaymentMethodItemHolder.getLayoutId(), parent, false));
                }

            case 7:
                return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(PaymentMethodItemHolder.getLayoutId(), parent, false));

            case 2:
                return new SubheadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(PaymentSubheadingItem.getLayoutResId(), parent, false));

            case 4:
                return new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(PaymentInfoItem.getLayoutResId(), parent, false));

            case 6:
                return new OfferViewHolder(FrameCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            case 8:
                // Shares the instrument layout; only selection differs, in
                // CardViewHolder.setSelected2.
                return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(PaymentOptionViewHolder.getLayoutId(), parent, false), typeLabelProvider, instrumentListener);
            default:
                return new InstrumentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(PaymentOptionViewHolder.getLayoutId(), parent, false), typeLabelProvider, instrumentListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // With no list nothing is bound; every case below casts the holder to the class
        // onCreateViewHolder made for that visual type.
        if (instruments != null) {
            final InstrumentItem item = instruments.get(position);
            switch (item.getVisualType()) {
                case 0: {
                    InstrumentUiModel multiBindContainer = new InstrumentUiModel();
                    multiBindContainer.paymentParams = paymentParams;

                    Bundle extras = new Bundle();
                    // The CVV flag travels in the extras bundle under CVV_REQUIRED.
                    extras.putBoolean("CVV_REQUIRED", item.mInstrument.attributes.cvvRequired);
                    multiBindContainer.accountLabel = lowBalanceText;
                    multiBindContainer.extras = extras;
                    multiBindContainer.instrumentKey = item.getType();
                    multiBindContainer.isVisible = item.isActive;
                    multiBindContainer.actionUrl = item.inActiveText;
                    // Defaults to the wallet balance, or 0 when there is none. The loop below may
                    // then override it with a ride-specific amount.
                    multiBindContainer.lastUsedTime = item.mInstrument.walletBalance == null ? 0 : item.mInstrument.walletBalance;
                    // Takes the first track-ride balance whose rideId equals the instrument id,
                    // ignoring case, and copies its amount and amount type; later matches are
                    // ignored.
                    if (ObjectsUtils.isNonNull(multiBindContainer.paymentParams) && ObjectsUtils.isNotEmptyList(multiBindContainer.paymentParams.trackRideBalances)) {
                        for (PaymentParams.TrackRideBalanceDetails details : multiBindContainer.paymentParams.trackRideBalances) {
                            if (ObjectsUtils.isNotEmpty(details.rideId) && details.rideId.equalsIgnoreCase(item.mInstrument.instrumentId)) {
                                multiBindContainer.lastUsedTime = details.amountValue;
                                multiBindContainer.rank = details.amountType;
                                break;
                            }
                        }
                    }
                    if (ObjectsUtils.isNotEmptyMap(checkedStates) && checkedStates.containsKey(item.mInstrument.instrumentId)) {
                        multiBindContainer.isVerified = checkedStates.get(item.mInstrument.instrumentId);
                    }
                    // Null or empty item texts become empty strings, so the row component never
                    // receives null for these four fields.
                    multiBindContainer.heading = ObjectsUtils.isNonNull(item.title) ? item.title.toString() : "";
                    multiBindContainer.cardHint = ObjectsUtils.isNotEmpty(item.textColor) ? item.textColor : "";
                    multiBindContainer.subtitle = ObjectsUtils.isNotEmpty(item.newTitle) ? item.newTitle : "";
                    multiBindContainer.footnote = ObjectsUtils.isNotEmpty(item.newSubTitle) ? item.newSubTitle : "";
                    // Icon precedence: an image URL wins, then a bitmap cached on the item, then
                    // the medium drawable. The Glide result is stored on the item and has no
                    // effect on this bind.
                    if (ObjectsUtils.isNotEmpty(item.imageUrl)) {
                        multiBindContainer.iconUrl = item.imageUrl;
                        Glide.with(context).asBitmap().load(item.imageUrl).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                item.imageBitmap = resource;
                            }
                        });
                    } else {
                        if (item.imageBitmap != null) {
                            multiBindContainer.iconBitmap = item.imageBitmap;
                        } else {
                            multiBindContainer.iconResId = item.drawableMedium;
                        }
                    }
                    // GONE for the last row and for a row directly above a subheading, VISIBLE
                    // elsewhere. For types [0, 0, 2, 0], positions 1 and 3 get GONE.
                    multiBindContainer.status = position == instruments.size() - 1 || getItemViewType(position + 1) == 2 ? View.GONE : View.VISIBLE;
                    multiBindContainer.instrumentType = item.getType();
                    if (typeLabelProvider != null) {
                        multiBindContainer.ctaText = typeLabelProvider.resolveLabel(item.getType());
                    }
                    InstrumentAttributes attributes = item.mInstrument.attributes;
                    // Either flag alone is enough to set isExpired.
                    multiBindContainer.isExpired = attributes.cvvRequired || attributes.nonTrusted;

                    final InstrumentViewHolder instrumentHolder = (InstrumentViewHolder) holder;
                    // Replays the item's stored flag through the holder's Selectable path. When
                    // that path reports a selection it calls the listener again (see
                    // setSelected2).
                    instrumentHolder.setSelected2(item.isSelected);
                    String currencySymbol = CustomerSession.getInstance(context).getCurrencySymbol();
                    // The errorText field carries the session currency symbol here; a real error
                    // message goes into iconAltText below.
                    multiBindContainer.errorText = currencySymbol;
                    // Only CARD-type instruments get the secured flag, the tokenization bundle
                    // and, with accessibility on, the item's content description.
                    if (isCardInstrument(item)) {
                        multiBindContainer.isChecked = item.mInstrument.attributes.secured;
                        multiBindContainer.options = TokenizationHelper.getTokenizationBundle();
                        if (AccessibilityUtils.isAccessibilityEnabled(context)) {
                            instrumentHolder.itemView.setContentDescription(item.contentDescription);
                        }
                    }
                    // A row with an error message is flagged enabled and styled red.
                    // bindInstrumentText applies the same rule again, after a selected subtitle.
                    if (ObjectsUtils.isNotEmpty(item.errorText)) {
                        multiBindContainer.iconAltText = item.errorText;
                        multiBindContainer.isEnabled = true;
                        multiBindContainer.displayOrder = R.style.body_regular_14_red;
                    }
                    // Restores the pending selection once. pendingPosition goes back to -1, so
                    // later binds of this row do not restore it again.
                    if (pendingPosition == position) {
                        selectedPosition = pendingPosition;
                        selectionManager.restore(instrumentHolder.asCallback(), pendingPosition);
                        InstrumentAdapter.this.pendingPosition = -1;
                    }
                    // Fills the secondary text and its style; it must run before the disclaimer
                    // block and bindIcon so they see the final text fields.
                    bindInstrumentText(multiBindContainer, item);
                    // The disclaimer card stays off unless the item has disclaimer data and the
                    // current screen's setting allows it for a selected row.
                    multiBindContainer.isSelectable = false;
                    if (item.disclaimerTextsData != null) {
                        multiBindContainer.isSelectable = shouldShowDisclaimer(item.isSelected);
                        ContentData positiveContentData = item.disclaimerTextsData.getPositiveData();
                        ContentData negativeContentData = item.disclaimerTextsData.getNegativeData();
                        // Positive and negative content fill the primary and secondary templates
                        // independently; either may be absent. Both templates carry the payment
                        // mode in their footer.
                        if (positiveContentData != null) {
                            InstrumentUiModel.TemplateContainer primaryTemplate = new InstrumentUiModel.TemplateContainer();
                            primaryTemplate.title = positiveContentData.getHeader();
                            primaryTemplate.title = positiveContentData.getHeader();
                            primaryTemplate.body = positiveContentData.getText();
                            primaryTemplate.hint = positiveContentData.getImgUrl();
                            primaryTemplate.label = positiveContentData.getBgColor();
                            primaryTemplate.items = positiveContentData.getApplicableCategories();
                            primaryTemplate.footer = paymentMode;

                            multiBindContainer.primaryTemplate = primaryTemplate;
                        }
                        if (negativeContentData != null) {
                            InstrumentUiModel.TemplateContainer secondaryTemplate = new InstrumentUiModel.TemplateContainer();
                            secondaryTemplate.title = negativeContentData.getHeader();
                            secondaryTemplate.title = negativeContentData.getHeader();
                            secondaryTemplate.body = negativeContentData.getText();
                            secondaryTemplate.hint = negativeContentData.getImgUrl();
                            secondaryTemplate.label = negativeContentData.getBgColor();
                            secondaryTemplate.items = negativeContentData.getApplicableCategories();
                            secondaryTemplate.footer = paymentMode;

                            multiBindContainer.secondaryTemplate = secondaryTemplate;
                        }
                    }
                    // The row component receives the finished model; index 0 is passed for every
                    // instrument row.
                    instrumentHolder.instrumentItem.bindIcon(multiBindContainer, 0);
                    break;
                }

                // Every visual-type 8 item must be an UpiAccountItem, since it is cast without a
                // check.
                case 8: {
                    final CardViewHolder cardHolder = (CardViewHolder) holder;
                    InstrumentUiModel multiBindContainer = new InstrumentUiModel();
                    // A linked account shows its own title and subtitle with isDefault false; an
                    // unlinked one is bound as a setup row with isDefault true.
                    if (((UpiAccountItem) item).isInstrumentLinked()) {
                        multiBindContainer.heading = ((UpiAccountItem) item).title.toString();
                        multiBindContainer.iconAltText = ((UpiAccountItem) item).subTitle;
                        multiBindContainer.iconUrl = item.mInstrument.attributes.iconUrl;
                        multiBindContainer.cardHint = item.mInstrument.attributes.textColor;
                        multiBindContainer.subtitle = item.mInstrument.attributes.newTitle;
                        multiBindContainer.footnote = item.mInstrument.attributes.newSubTitle;
                        multiBindContainer.isDefault = false;
                    } else {
                        multiBindContainer.isDefault = true;
                        multiBindContainer.heading = "setup";
                        multiBindContainer.iconUrl = item.mInstrument.attributes.iconUrl;
                        multiBindContainer.cardHint = ((UpiAccountItem) item).textColor;
                    }

                    multiBindContainer.paymentParams = paymentParams;
                    Bundle extras = new Bundle();
                    extras.putBoolean("CVV_REQUIRED", item.mInstrument.attributes.cvvRequired);
                    multiBindContainer.accountLabel = lowBalanceText;
                    multiBindContainer.extras = extras;
                    multiBindContainer.instrumentKey = item.getType();
                    multiBindContainer.isVisible = item.isActive;
                    multiBindContainer.actionUrl = item.inActiveText;
                    multiBindContainer.lastUsedTime = item.mInstrument.walletBalance == null ? 0 : item.mInstrument.walletBalance;
                    if (ObjectsUtils.isNonNull(multiBindContainer.paymentParams) && ObjectsUtils.isNotEmptyList(multiBindContainer.paymentParams.trackRideBalances)) {
                        for (PaymentParams.TrackRideBalanceDetails details : multiBindContainer.paymentParams.trackRideBalances) {
                            if (ObjectsUtils.isNotEmpty(details.rideId) && details.rideId.equalsIgnoreCase(item.mInstrument.instrumentId)) {
                                multiBindContainer.lastUsedTime = details.amountValue;
                                multiBindContainer.rank = details.amountType;
                                break;
                            }
                        }
                    }
                    if (ObjectsUtils.isNotEmptyMap(checkedStates) && checkedStates.containsKey(item.mInstrument.instrumentId)) {
                        multiBindContainer.isVerified = checkedStates.get(item.mInstrument.instrumentId);
                    }
                    multiBindContainer.heading = ObjectsUtils.isNonNull(item.title) ? item.title.toString() : "";
                    multiBindContainer.cardHint = ObjectsUtils.isNotEmpty(item.textColor) ? item.textColor : "";
                    multiBindContainer.subtitle = ObjectsUtils.isNotEmpty(item.newTitle) ? item.newTitle : "";
                    multiBindContainer.footnote = ObjectsUtils.isNotEmpty(item.newSubTitle) ? item.newSubTitle : "";
                    // Unlike type 0, the icon URL comes from the instrument attributes set above,
                    // and the model already holds it before the bitmap is fetched.
                    if (ObjectsUtils.isNotEmpty(multiBindContainer.iconUrl)) {
                        Glide.with(context).asBitmap().load(multiBindContainer.iconUrl).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                item.imageBitmap = resource;
                            }
                        });
                    } else {
                        if (item.imageBitmap != null) {
                            multiBindContainer.iconBitmap = item.imageBitmap;
                        } else {
                            multiBindContainer.iconResId = item.drawableMedium;
                        }
                    }
                    multiBindContainer.status = position == instruments.size() - 1 || getItemViewType(position + 1) == 2 ? View.GONE : View.VISIBLE;
                    multiBindContainer.instrumentType = item.getType();
                    if (typeLabelProvider != null) {
                        multiBindContainer.ctaText = typeLabelProvider.resolveLabel(item.getType());
                    }
                    InstrumentAttributes attributes = item.mInstrument.attributes;
                    multiBindContainer.isExpired = attributes.cvvRequired || attributes.nonTrusted;

                    cardHolder.setSelected2(item.isSelected);
                    String currencySymbol = CustomerSession.getInstance(context).getCurrencySymbol();
                    multiBindContainer.errorText = currencySymbol;
                    if (isCardInstrument(item)) {
                        multiBindContainer.isChecked = item.mInstrument.attributes.secured;
                        multiBindContainer.options = TokenizationHelper.getTokenizationBundle();
                        if (AccessibilityUtils.isAccessibilityEnabled(context)) {
                            cardHolder.itemView.setContentDescription(item.contentDescription);
                        }
                    }
                    if (ObjectsUtils.isNotEmpty(item.errorText)) {
                        multiBindContainer.iconAltText = item.errorText;
                        multiBindContainer.isEnabled = true;
                        multiBindContainer.displayOrder = R.style.body_regular_14_red;
                    }
                    // The card holder is itself the Selectable, so it goes to the manager
                    // directly.
                    if (pendingPosition == position) {
                        selectedPosition = pendingPosition;
                        selectionManager.restore(cardHolder, pendingPosition);
                        InstrumentAdapter.this.pendingPosition = -1;
                    }
                    bindInstrumentText(multiBindContainer, item);
                    multiBindContainer.isSelectable = false;
                    if (item.disclaimerTextsData != null) {
                        multiBindContainer.isSelectable = shouldShowDisclaimer(item.isSelected);
                        ContentData positiveContentData = item.disclaimerTextsData.getPositiveData();
                        ContentData negativeContentData = item.disclaimerTextsData.getNegativeData();
                        if (positiveContentData != null) {
                            InstrumentUiModel.TemplateContainer primaryTemplate = new InstrumentUiModel.TemplateContainer();
                            primaryTemplate.title = positiveContentData.getHeader();
                            primaryTemplate.title = positiveContentData.getHeader();
                            primaryTemplate.body = positiveContentData.getText();
                            primaryTemplate.hint = positiveContentData.getImgUrl();
                            primaryTemplate.label = positiveContentData.getBgColor();
                            primaryTemplate.items = positiveContentData.getApplicableCategories();
                            primaryTemplate.footer = paymentMode;

                            multiBindContainer.primaryTemplate = primaryTemplate;
                        }
                        if (negativeContentData != null) {
                            InstrumentUiModel.TemplateContainer secondaryTemplate = new InstrumentUiModel.TemplateContainer();
                            secondaryTemplate.title = negativeContentData.getHeader();
                            secondaryTemplate.title = negativeContentData.getHeader();
                            secondaryTemplate.body = negativeContentData.getText();
                            secondaryTemplate.hint = negativeContentData.getImgUrl();
                            secondaryTemplate.label = negativeContentData.getBgColor();
                            secondaryTemplate.items = negativeContentData.getApplicableCategories();
                            secondaryTemplate.footer = paymentMode;

                            multiBindContainer.secondaryTemplate = secondaryTemplate;
                        }
                    }
                    cardHolder.instrumentItem.bindIcon(multiBindContainer, 0);
                    break;
                }
                // Action or wallet row. Its divider status only depends on being last, not on a
                // following subheading.
                case 1: {
                    InstrumentUiModel multiBindContainer = new InstrumentUiModel();
                    multiBindContainer.heading = ObjectsUtils.isNonNull(item.title) ? item.title.toString() : "";
                    multiBindContainer.helperText = item.offerDescription;
                    multiBindContainer.paymentParams = paymentParams;
                    multiBindContainer.textLiveData.setValue(item.subTitle);
                    multiBindContainer.instrumentKey = item.getType();
                    multiBindContainer.status = position == instruments.size() - 1 ? View.GONE : View.VISIBLE;
                    // In track-ride mode the row is a selectable wallet whose extras carry the
                    // currency, source screen and add-card flow type.
                    if (trackRideMode) {
                        multiBindContainer.instrumentType = item.getType();
                        Bundle extras = new Bundle();
                        extras.putString("currency_code", currencyCode);
                        extras.putString("source_screen", sourceScreen);
                        extras.putString("ADD_CARD_FLOW_TYPE", item.mInstrument.attributes.addCardFlowType);
                        multiBindContainer.extras = extras;
                        // Same single restore as the instrument rows, but through the wallet
                        // holder.
                        if (pendingPosition == position) {
                            selectedPosition = pendingPosition;
                            selectionManager.restore(((WalletViewHolder) holder).asCallback(), pendingPosition);
                            InstrumentAdapter.this.pendingPosition = -1;
                        }
                        // Only ever sets the flag to true; a row that loses selection keeps
                        // whatever isSelected the item already had.
                        if (selectedPosition == position) {
                            item.isSelected = true;
                        }
                        WalletViewHolder walletHolder = (WalletViewHolder) holder;
                        walletHolder.setSelected2(item.isSelected);
                        walletHolder.walletItem.bindIcon(multiBindContainer, position);
                    } else {
                        // Outside track-ride mode the row is a plain action with its medium
                        // drawable as icon; the tap is handled in ActionViewHolder.
                        multiBindContainer.iconResId = item.drawableMedium;
                        ((ActionViewHolder) holder).actionItem.bindModel(multiBindContainer);
                    }
                    break;
                }
                // Action row whose icon comes from the item's image URL.
                case 7: {
                    InstrumentUiModel multiBindContainer = new InstrumentUiModel();
                    multiBindContainer.heading = item.title.toString();
                    multiBindContainer.helperText = item.subTitle;
                    multiBindContainer.instrumentKey = item.getType();
                    multiBindContainer.iconUrl = item.imageUrl;
                    multiBindContainer.status = position == instruments.size() - 1 ? View.GONE : View.VISIBLE;
                    ((ActionViewHolder) holder).actionItem.bindModel(multiBindContainer);
                    break;
                }
                // Subheading and info rows show only the item title, or an empty string when there
                // is none.
                case 2: {
                    PaymentSubheadingItem.UiModal subheadingModal = new PaymentSubheadingItem.UiModal();
                    subheadingModal.text = ObjectsUtils.isNonNull(item.title) ? item.title.toString() : "";
                    ((SubheadingViewHolder) holder).subheadingItem.bind(subheadingModal);

                    break;
                }
                case 4: {
                    PaymentInfoItem.UiModal infoModal = new PaymentInfoItem.UiModal();
                    infoModal.text = ObjectsUtils.isNonNull(item.title) ? item.title.toString() : "";
                    ((InfoViewHolder) holder).infoItem.bind(infoModal);

                    break;
                }
                // The strip is only bound when the session has an offer strip and at least one
                // offer passes the payment-mode filter; otherwise the holder's view is left as it
                // was.
                case 6: {
                    OfferStrip offerStrip = CustomerSession.getInstance(context).getPaymentDetails().offerStrip;
                    if (ObjectsUtils.isNonNull(offerStrip)) {
                        List<PaymentOffer> validOffers = CustomerSession.getInstance(context).getFilteredPayments(paymentMode);
                        int offerCount = ObjectsUtils.isNotEmptyList(validOffers) ? validOffers.size() : 0;
                        if (offerCount > 0) {
                            PaymentListOfferItem.UiModel uiModel = new PaymentListOfferItem.UiModel();
                            // Picks the singular header for exactly one offer and the plural
                            // header otherwise. With 3 offers and a plural header of
                            // "{{offer_count}} offers available", the title becomes "3 offers
                            // available". An empty header falls back to a resource string.
                            String header = offerCount == 1 ? offerStrip.header : offerStrip.header_p;
                            uiModel.title = ObjectsUtils.isNotEmpty(header) ? header.replace("{{offer_count}}", String.valueOf(offerCount)) : context.getString(R.string.payment_offer_fallback_header);
                            uiModel.subtitle = ObjectsUtils.isNotEmpty(offerStrip.text) ? offerStrip.text : context.getString(R.string.payment_offer_fallback_subheader);
                            ((OfferViewHolder) holder).bindOffer(uiModel, offerStrip.header, offerCount);
                        }
                    }

                    break;
                }

            }
        }
    }

    /**
     * @param isSelected selection state of item
     * @return whether the disclaimer card is to be shown
     */
    private boolean shouldShowDisclaimer(final boolean isSelected) {
        // The switch matches sourceScreen with exact case, while updateTrackRideFlag ignores case;
        // any screen not listed gives false.
        if (disclaimerText != null && ObjectsUtils.isNotEmpty(sourceScreen)) {
            switch (sourceScreen) {
                case "trackride":
                    /*full or half payment sheet setting, depending on the sheet shown*/
                    return isSelected && (fullPaymentSheet ? disclaimerText.getFullPaymentSheet() : disclaimerText.getHalfPaymentSheet());
                case "category":
                    return isSelected && disclaimerText.getCategoryScreen();
                case "payment outstanding":
                    return isSelected && disclaimerText.getOutstandingScreen();
            }
        }
        return false;
    }

    /**
     * A missing model counts as active, so rows whose component has no model yet stay clickable.
     */
    private boolean isModelActive(final InstrumentUiModel uiModel) {
        return (uiModel == null || uiModel.isVisible);
    }

    /**
     * Sent after every submit with the ids of the plain instrument rows.
     */
    private void trackInstrumentListShown() {
        PaymentAnalytics.sendInstrumentListShown(getInstrumentIds(), sourceScreen);
    }

    /**
     * Collects only visual-type 0 rows that have an instrument with a non-empty id; card, UPI and
     * other rows are left out. The ids are joined by StringUtils.join.
     */
    public String getInstrumentIds() {
        List<String> instrumentIds = new ArrayList<>();

        if (ObjectsUtils.isNotEmptyList(instruments)) {
            for (InstrumentItem instrumentItem : instruments) {
                if (instrumentItem.getVisualType() == 0) {
                    if (ObjectsUtils.isNonNull(instrumentItem.mInstrument) && ObjectsUtils.isNotEmpty(instrumentItem.mInstrument.instrumentId)) {
                        instrumentIds.add(instrumentItem.mInstrument.instrumentId);
                    }
                }
            }
        }
        return StringUtils.join(instrumentIds);
    }

    public InstrumentItem getSelectedItem() {
        // Out-of-range positions, including -1, give null instead of throwing.
        if (selectedPosition > -1 && instruments != null && selectedPosition < instruments.size()) {
            return instruments.get(selectedPosition);
        }
        return null;
    }

    public void updateTrackRideFlag(final String sourceScreen) {
        // Track-ride mode needs the source screen to match, ignoring case, and a label callback to
        // be present.
        trackRideMode = "trackride".equalsIgnoreCase(sourceScreen) && typeLabelProvider != null;
    }

    /**
     * This marks the current selection as pending (a pending one not yet restored stays) and
     * rebinds everything, so that row restores its selection and reports it again.
     */
    public void refreshSelection() {
        // A pending position that is still set is kept; only when none is pending does the current
        // one become pending.
        if (pendingPosition == -1) {
            pendingPosition = selectedPosition;
        }
        // A full rebind is what lets the pending row go through its restore branch in
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    public void clearPreviousItem() {
        previousItemType = "";
    }

    /**
     * New payment params start the sheet's selection over: no previous item is kept for the next
     * selection change (see bindSelection).
     */
    public void resetState() {
        clearPreviousItem();
    }

    // The ride category the sheet is shown for.
    public void setCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    /**
     * The row bound at this position next restores its selection there; -1 cancels the restore.
     */
    public void setPendingPosition(final int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    /**
     * Read on later binds and selection changes. Rows already on screen keep their disclaimer
     * state until rebound.
     */
    public void setDisclaimer(EnableDisclaimerText disclaimer, boolean isFullPaymentSheet) {
        this.disclaimerText = disclaimer;
        this.fullPaymentSheet = isFullPaymentSheet;
    }

    public void submitInstruments(final List<InstrumentItem> newInstruments, final boolean forceupdate) {
        // The new list goes to the UPI marking step before the diff, so the diff compares it as it
        // leaves that step.
        RazorpayManager.INSTANCE.markUpiInstruments(newInstruments);
        // Moves are detected. The diff must run while instruments still holds the old list;
        // storing the new list first would make both sides of the comparison the same list.
        DiffUtil.calculateDiff(diffChecker(newInstruments, forceupdate), true).dispatchUpdatesTo(this);
        this.instruments = newInstruments;
        trackInstrumentListShown();
    }

    public void setPaymentParams(final PaymentParams paymentParams) {
        this.paymentParams = paymentParams;
    }

    public void setLowBalanceText(String lowBalanceText) {
        this.lowBalanceText = lowBalanceText;
    }

    /**
     * The new map only reaches visible rows when a refresh is requested; otherwise it applies on
     * their next bind.
     */
    public void updateCheckedStates(Map<String, Boolean> checkedStates, boolean shouldNotifyDataSetChanged) {
        this.checkedStates = checkedStates;
        if (shouldNotifyDataSetChanged) {
            refreshSelection();
        }
    }

    /**
     * Fills the row's text LiveData by attribute type, then the secondary text and its style.
     * Nothing is set when the item has no instrument or attributes.
     */
    private void bindInstrumentText(final InstrumentUiModel uiModel, final InstrumentItem item) {
        // The repository state is cast straight to UserProfile; the credit and corporate branches
        // read their balances from it.
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateMutable().getValue();
        InstrumentAttributes attributes = null;
        if (item.mInstrument != null) {
            attributes = item.mInstrument.attributes;
        }
        String paymentSelectionText = item.getOfferText(paymentMode);

        if (attributes != null) {
            if ("OLA_CREDIT".equalsIgnoreCase(attributes.type)) {
                // A new listener replaces the field on every bind. The immediate setValue shows
                // the cached credit balance, and the callback resets it once fetchBalance reports.
                // The callback reads the profile again instead of its walletBalance argument.
                if (creditBalanceHelper == null) {
                    creditBalanceHelper = new OlaMoneyBalanceLoader(context);
                }
                creditBalanceListener = new BalanceLoadListener() {
                    @Override
                    public void onBalanceLoaded(double walletBalance) {
                        uiModel.textLiveData.setValue(formatAmount(String.valueOf(userProfile.getOlaCreditBalance())));
                    }

                    @Override
                    public void onFailure() {
                    }
                };
                creditBalanceHelper.fetchBalance(new WeakReference<BalanceLoadListener>(creditBalanceListener));
                uiModel.textLiveData.setValue(formatAmount(String.valueOf(userProfile.getOlaCreditBalance())));
            } else if ("CORP".equalsIgnoreCase(attributes.type)) {
                // The corporate balance is shown as the profile returns it, without formatAmount.
                uiModel.textLiveData.setValue(userProfile.getOlaCorpBalance());
            } else if ("CARD".equalsIgnoreCase(attributes.type)) {
                // Card subtitles longer than 12 characters keep their first 9 and gain "...".
                // "Savings card 4321" (17 characters) becomes "Savings c...", while a 12-character
                // subtitle stays whole. An empty subtitle leaves the text unset.
                String instrumentTitle = item.subTitle;
                if (ObjectsUtils.isNotEmpty(instrumentTitle)) {
                    if (instrumentTitle.length() > 12) {
                        instrumentTitle = instrumentTitle.substring(0, 9) + "...";
                    }
                    uiModel.textLiveData.setValue(instrumentTitle);
                }
            } else {
                // Other types show the formatted wallet balance when the instrument has one and
                // fall back to the subtitle when it does not.
                String walletBalance = "";
                if (item.mInstrument != null && item.mInstrument.walletBalance != null) {
                    walletBalance = String.valueOf(item.mInstrument.walletBalance);
                }
                if (!"CARD".equalsIgnoreCase(attributes.type) && TextUtils.isEmpty(walletBalance)) {
                    uiModel.textLiveData.setValue(item.subTitle);
                } else {
                    uiModel.textLiveData.setValue(formatAmount(walletBalance));
                }
            }
            // isEnabled is reset first so that only the error branch below turns it on.
            uiModel.isEnabled = false;
            // Precedence for the secondary line: the selected subtitle for a selected row, then a
            // red error, then green offer text for the payment mode, then the plain description.
            if (ObjectsUtils.isNonNull(item.selectedSubtitle) && item.isSelected) {
                uiModel.titleText = item.selectedSubtitle;
            } else if (ObjectsUtils.isNotEmpty(item.errorText)) {
                uiModel.iconAltText = item.errorText;
                uiModel.displayOrder = R.style.body_regular_14_red;
                uiModel.isEnabled = true;
            } else if (ObjectsUtils.isNotEmpty(paymentSelectionText)) {
                uiModel.iconAltText = paymentSelectionText;
                uiModel.displayOrder = R.style.body_regular_14_green;
            } else {
                uiModel.iconAltText = item.description;
            }
        }
    }

    /**
     * Null-safe at every level; the type must equal CARD, ignoring case.
     */
    private boolean isCardInstrument(InstrumentItem item) {
        return ObjectsUtils.isNonNull(item.mInstrument) && ObjectsUtils.isNonNull(item.mInstrument.attributes) && ObjectsUtils.isNotEmpty(item.mInstrument.attributes.type) && "CARD".equalsIgnoreCase(item.mInstrument.attributes.type);
    }

    /**
     * Holder for plain instrument rows and, through CardViewHolder, for card and UPI rows. As the
     * Selectable handed to the shared SelectionManager, it turns selection changes into item
     * flags, listener reports and rebinds.
     */
    public class InstrumentViewHolder extends RecyclerView.ViewHolder implements SelectionManager.Selectable {
        protected PaymentOptionViewHolder instrumentItem;

        public InstrumentViewHolder(View itemView, PaymentCallback paymentCallback, PaymentEventListener instrumentListener) {
            super(itemView);
            instrumentItem = new PaymentOptionViewHolder(itemView, viewFactory, paymentCallback, instrumentListener);
            // Clickability and the inactive-instrument analytics event come from whatever model
            // the component holds when the holder is created.
            if (!isModelActive(instrumentItem.getModel())) {
                itemView.setClickable(false);
                PaymentAnalytics.sendInactiveInstrumentShown(instrumentItem.getModel().instrumentKey);
            } else {
                itemView.setClickable(true);
            }
            itemView.setOnClickListener((DebounceClickListener) this::onItemClick);
            // The layout must contain label_single_click; its tap selects the row and opens the
            // card flow.
            itemView.findViewById(R.id.label_single_click).setOnClickListener((DebounceClickListener) this::onLabelClick);
        }

        private SelectionManager.Selectable asCallback() {
            return this;
        }

        private String getDefaultSource() {
            return ObjectsUtils.isNotEmpty(sourceScreen) ? sourceScreen : "payment_bottom_sheet";
        }

        /**
         * True only for a position inside the list whose item is a UPI account that is not linked.
         */
        private boolean isUnlinkedCard() {
            if (ObjectsUtils.isNotEmptyList(instruments)) {
                final int adapterPosition = getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < instruments.size()) {
                    final InstrumentItem item = instruments.get(adapterPosition);
                    return item instanceof UpiAccountItem && !((UpiAccountItem) item).isInstrumentLinked();
                }
            }
            return false;
        }

        /**
         * Inactive rows ignore taps. An unlinked UPI row goes straight to the listener without
         * becoming selected; any other row becomes the selection.
         */
        private void onItemClick(final View view) {
            if (isModelActive(instrumentItem.getModel())) {
                if (isUnlinkedCard()) {
                    InstrumentItem i = instruments.get(getAdapterPosition());
                    itemListener.onPaymentResult(i);
                } else {
                    selectedPosition = getAdapterPosition();
                    selectionManager.select(asCallback(), selectedPosition);
                }
            }
        }

        /**
         * A holder that is no longer bound ignores the tap.
         */
        private void onLabelClick(final View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The position changes even for an inactive row, but the manager only selects active
            // ones. The card flow below starts in both cases.
            if (selectedPosition != getAdapterPosition()) {
                selectedPosition = getAdapterPosition();
                if (isModelActive(instrumentItem.getModel())) {
                    selectionManager.select(asCallback(), selectedPosition);
                }
            }
            if (instruments != null) {
                Instrument instrument = instruments.get(getAdapterPosition()).mInstrument;
                launchCardIntent(instrument);
            }
        }

        /**
         * Starts the card flow with the single-click mode, the API base URL, standard headers,
         * payment params for the source screen, the instrument as JSON and the current readiness
         * flag; the last two request arguments are null.
         */
        private void launchCardIntent(Instrument instrument) {
            CardIntentRequest cardIntentRequest = new CardIntentRequest(
                    CardIntentMode.VISA_SINGLE_CLICK,
                    BuildConfiguration.apiBaseUrl,
                    PaymentParameterProvider.getStandardHeaders(context),
                    PaymentParameterProvider.getPaymentParamsForSource(context, getDefaultSource()),
                    PaymentInstrumentUtils.toJson5(instrument),
                    DortarixManager.isDortarixReady(),
                    null,
                    null
            );
            Intent cardIntent = PaymentReactSdk.createIntent("card", context, cardIntentRequest);
            context.startActivity(cardIntent);
        }

        /**
         * Acts on the item at the manager's selected id, which may not be this holder's row. That
         * item's flag is updated and, when selected, reported to the listener; the text,
         * disclaimer and icon are rebound only if this holder sits at that position.
         */
        @Override
        public void setSelected2(final boolean selected) {
            InstrumentUiModel uiModel = instrumentItem.getModel();
            instrumentItem.bindSelection(selected, previousItemType);
            if (instruments != null) {
                final int position = selectionManager.getSelectedId();
                if (position > -1 && position < instruments.size()) {
                    InstrumentItem item = instruments.get(position);
                    item.isSelected = selected;
                    if (selected) {
                        itemListener.onPaymentResult(item);
                    }
                    if (uiModel != null && getAdapterPosition() == position) {
                        bindInstrumentText(uiModel, item);
                        uiModel.isSelectable = item.disclaimerTextsData != null && shouldShowDisclaimer(selected);
                        instrumentItem.bindIcon(uiModel, 0);
                        OLog.debug("casheless_payment : onItemSelection: " + item.isSelected + " , " + item.title + ", uiModel.isToShowDisclaimerCard : " + uiModel.isSelectable + " , " +
                                uiModel.instrumentKey + ", prevItem : " + previousItemType);
                        // Recorded only when the disclaimer card is shown, so the next
                        // bindSelection gets the type of the row that last showed it.
                        if (uiModel.isSelectable) {
                            previousItemType = item.getType();
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps a subheading component; it has no click handling.
     */
    private static class SubheadingViewHolder extends RecyclerView.ViewHolder {
        private final PaymentSubheadingItem subheadingItem;

        public SubheadingViewHolder(@NonNull final View itemView) {
            super(itemView);
            subheadingItem = new PaymentSubheadingItem(itemView);
        }
    }

    /**
     * Wraps an info-line component; it has no click handling.
     */
    private static class InfoViewHolder extends RecyclerView.ViewHolder {
        private final PaymentInfoItem infoItem;

        public InfoViewHolder(@NonNull final View itemView) {
            super(itemView);
            infoItem = new PaymentInfoItem(itemView);
        }
    }

    /**
     * Offer strip row; a tap passes the strip's own item to the listener and logs the click with
     * the header stored at bind time.
     */
    private class OfferViewHolder extends RecyclerView.ViewHolder {
        private final PaymentListOfferItem offerItem;
        private String selectedHeader = null;

        public OfferViewHolder(@NonNull final FrameCardBinding itemView) {
            super(itemView.getRoot());
            offerItem = new PaymentListOfferItem(itemView);
            itemView.getRoot().setOnClickListener((DebounceClickListener) this::onOfferClick);
        }

        private void onOfferClick(final View view) {
            selectItem(true);
        }

        public void selectItem(final boolean isOfferItem) {
            if (isOfferItem && itemListener != null) {
                final int adapterPosition = getAdapterPosition();
                // A position outside the list is logged as an error with a stack trace instead of
                // being reported.
                if (instruments != null && adapterPosition < instruments.size()
                        && adapterPosition > -1) {
                    itemListener.onPaymentResult(instruments.get(getAdapterPosition()));
                    trackOfferClick(selectedHeader);
                } else {
                    OLog.error(new Throwable(), "getAdapterPosition is " + adapterPosition);
                }
            }
        }

        private void trackOfferClick(final String title) {
            PaymentAnalytics.sendOfferStripClicked(sourceScreen, title);
        }

        private void trackOfferShown(String offerText, final int count) {
            PaymentAnalytics.sendOfferStripShown(sourceScreen, offerText, count);
        }

        /**
         * The header passed in is kept for the click event, and the impression is logged on every
         * bind.
         */
        public void bindOffer(final PaymentListOfferItem.UiModel uiModel, String offerText, final int offerCount) {
            offerItem.bind(uiModel);
            selectedHeader = offerText;
            trackOfferShown(offerText, offerCount);
        }
    }

    /**
     * Row that forwards its item to the listener on tap without touching the selection.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder {
        private final PaymentMethodItemHolder actionItem;

        public ActionViewHolder(View itemView) {
            super(itemView);
            actionItem = new PaymentMethodItemHolder(itemView);
            itemView.setOnClickListener((DebounceClickListener) this::onActionClick);
        }

        private void onActionClick(final View view) {
            selectItem(true);
        }

        /**
         * Logged only for items with a title, together with the item's wallet instrument type.
         */
        private void trackWalletSelection(final InstrumentItem instrumentItem) {
            if (ObjectsUtils.isNonNull(instrumentItem)) {
                if (ObjectsUtils.isNonNull(instrumentItem.title)) {
                    PaymentAnalytics.sendAddPaymentInstrument(instrumentItem.title.toString(), sourceScreen, instrumentItem.walletInstrumentType);
                }
            }
        }

        public void selectItem(final boolean isActionItem) {
            if (isActionItem && itemListener != null) {
                final int adapterPosition = getAdapterPosition();
                // Reports the tapped row's item and then logs it; an empty list or an unbound
                // holder reports nothing.
                if (instruments != null && instruments.size() > 0 && adapterPosition > -1) {
                    InstrumentItem item = instruments.get(adapterPosition);
                    itemListener.onPaymentResult(item);
                    trackWalletSelection(item);
                }
            }
        }
    }

    /**
     * Selectable wallet row used for type 1 in track-ride mode.
     */
    private class WalletViewHolder extends RecyclerView.ViewHolder implements SelectionManager.Selectable {
        private final daltetia.payment.InstrumentViewHolder walletItem;

        public WalletViewHolder(final View view) {
            super(view);
            walletItem = new daltetia.payment.InstrumentViewHolder(itemView, viewFactory, typeLabelProvider, actionListener);
            itemView.setOnClickListener((DebounceClickListener) this::onWalletClick);
        }

        private SelectionManager.Selectable asCallback() {
            return this;
        }

        /**
         * The position is recorded on every tap, but only an active model is passed on to the
         * manager.
         */
        private void onWalletClick(final View view) {
            selectedPosition = getAdapterPosition();
            if (isModelActive(walletItem.getModel())) {
                selectionManager.select(asCallback(), selectedPosition);
            }
        }

        @Override
        public void setSelected2(boolean selected) {
            InstrumentUiModel uiModel = walletItem.getModel();
            // A model marked not visible keeps its checked state unchanged.
            if (uiModel != null && !uiModel.isVisible) return;

            walletItem.setChecked(selected);
            final int position = selectionManager.getSelectedId();
            // Only the holder that sits at the manager's selected position rebinds its icon, with
            // that position as index.
            if (uiModel != null && getAdapterPosition() == position && position > -1) {
                walletItem.bindIcon(uiModel, position);
            }
        }
    }

    /**
     * Card and UPI rows share the instrument row's layout and clicks; only selection handling
     * differs.
     */
    public class CardViewHolder extends InstrumentViewHolder {
        public CardViewHolder(View itemView, PaymentCallback paymentCallback, PaymentEventListener instrumentListener) {
            super(itemView, paymentCallback, instrumentListener);
        }

        @Override
        public void setSelected2(boolean selected) {
            // Unlinked UPI accounts are never marked as selected.
            final int adapterPosition = getAdapterPosition();
            // Bounds are checked before indexing, so an unbound or out-of-range holder counts as
            // not disabled and takes the normal path.
            boolean disabled = ObjectsUtils.isNotEmptyList(instruments)
                    && adapterPosition >= 0
                    && adapterPosition < instruments.size()
                    && instruments.get(getAdapterPosition()) instanceof UpiAccountItem
                    && !((UpiAccountItem) instruments.get(getAdapterPosition())).isInstrumentLinked();

            if (!disabled) {
                super.setSelected2(selected);
            }
        }
    }
}
