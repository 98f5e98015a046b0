/*
 * Shows the result of a payment from a status response passed in arguments, with a list of upsell
 * cards, an optional credit cross-sell banner with benefit tiles, and an optional three-second
 * auto-close countdown. newInstance packs the arguments. onCreateView builds the view once, reads
 * the arguments, wires the cards list and requests recent transactions for a successful status.
 * onReady then starts the countdown, fetches upsell cards once, or hides the loading overlay.
 * Network replies reach onSuccess and onFailure, are told apart by response.which, and fill the
 * adapter or hide the overlay.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.adapters.CreditBenefitsAdapter;
import com.lorvinor.olamoneyrest.core.adapters.PaymentStatusAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.CancelOnStatusDashboardEvent;
import com.lorvinor.olamoneyrest.core.events.RetryOnStatusDashboardEvent;
import com.lorvinor.olamoneyrest.core.facilitators.ValueListener;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.OMCard;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.PaymentStatusFooter;
import com.lorvinor.olamoneyrest.models.responses.CreditBenefits;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.DortarixStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PostPaymentUpsellResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PaymentStatusFragment extends BaseOMFragment implements OlaMoneyCallback, ValueListener {

    /**
     * Starts with an empty card list; onSuccess later sets its loading state and adds upsell cards
     * and the footer.
     */
    private PaymentStatusAdapter cardsAdapter;
    /**
     * Set only while a countdown runs; onFinish clears it and onDestroyView cancels it if it is
     * still set.
     */
    private CountDownTimer autoCloseTimer;
    private View benefitsContainer;

    /**
     * First transaction of the recent-transactions reply; while it is null, the
     * transaction-details button does nothing.
     */
    private OMTransaction recentTransaction;
    /**
     * Comes from the "context" argument and goes to the analytics events and to fetchUpsellCards.
     */
    private String paymentContext;
    /**
     * Both flags come from arguments and decide what onReady does.
     */
    private boolean closeAutomatically;
    private boolean loadCards;
    private OlaClient olaClient;
    private View overlayView;
    private View rootView;
    private AppCompatImageView closeButton;
    /**
     * Last elevation given to the close button by scrollListener, in pixels.
     */
    private float toolbarHeight;
    private TextView countdownText;
    /**
     * Flattened benefits of all cross-sell tiles, rebuilt by collectCreditBenefits and indexed by
     * onSelected.
     */
    private ArrayList<CreditBenefits> creditBenefits;
    private RecyclerView benefitsList;
    private CreditBenefitsAdapter benefitsAdapter;
    private CrossSellProduct crossSellProduct;
    private Button optInButton;
    private ArrayList<CrossSellProduct.Tile> crossSellTiles;
    private TextView footerText;
    private View bannerBackground;
    private TextView bannerTitle;
    private ImageView bannerImage;
    private ArrayList<CreditBenefits> benefitItems;

    /**
     * Sets the close button's elevation in steps from the list's scroll offset. Past
     * scroll_offset_large it uses elevation_large, past scroll_offset_medium elevation_medium, and
     * past the elevation_large dimension elevation_small. Otherwise the elevation is zero. The
     * checks run in this order and the first match wins.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            float verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
            if (verticalScrollOffset > getResources().getDimension(DimenRes.scroll_offset_large)) {
                // Only this top step skips the update when the value is already set; the other
                // steps reapply it on every scroll event.
                if (!(toolbarHeight == getResources().getDimension(DimenRes.elevation_large))) {
                    toolbarHeight = getResources().getDimension(DimenRes.elevation_large);
                    ViewCompat.setElevation(closeButton, toolbarHeight);
                }
            } else if (verticalScrollOffset > getResources().getDimension(DimenRes.scroll_offset_medium)) {
                toolbarHeight = getResources().getDimension(DimenRes.elevation_medium);
                ViewCompat.setElevation(closeButton, toolbarHeight);
            } else if (verticalScrollOffset > getResources().getDimension(DimenRes.elevation_large)) {
                toolbarHeight = getResources().getDimension(DimenRes.elevation_small);
                ViewCompat.setElevation(closeButton, toolbarHeight);
            } else {
                toolbarHeight = 0;
                ViewCompat.setElevation(closeButton, toolbarHeight);
                // The background resource is restored only in the zero-elevation case.
                closeButton.setBackgroundResource(DrawableIds.close_button_background);
            }
        }
    };

    /**
     * Routes callbacks from the cards adapter. Banner taps become a NetworkAction with request
     * code 1011. Action buttons go to the same handler with -1. Buttons without an action are
     * matched by view id.
     */
    private PaymentStatusAdapter.PaymentStatusListener cardClickListener = new PaymentStatusAdapter.PaymentStatusListener() {
        @Override
        public void onCardClick(int position, @NonNull OMCard card) {
            EventTagger.trackPaymentStatusBannerClicked(position, paymentContext, card.bannerName);
            // Copying the card's action, type and attributes into a NetworkAction lets banners
            // share the action-button handler; no activity is passed here.
            NetworkAction action = new NetworkAction();
            action.action = card.action;
            action.actionType = card.actionType;
            action.actionAttr = card.attr;
            Utils.handleNetworkAction(getContext(), null, PaymentStatusFragment.this, action, "action_key1", 1011);
        }

        @Override
        public void onCardVisible(int position, OMCard bannerCard) {
            // A null card is logged under the name "Unknown" instead of being dereferenced.
            EventTagger.trackPaymentStatusBannerShown(position, paymentContext, bannerCard == null ? "Unknown" : bannerCard.bannerName);
        }

        @Override
        public void onActionClick(View v, NetworkAction action) {
            // A non-null action wins over the view id, so a retry or cancel button that carries an
            // action never posts its event.
            if (action != null) {
                Utils.handleNetworkAction(requireContext(), requireActivity(), PaymentStatusFragment.this, action, "action_key1", -1);
            } else if (v.getId() == ViewIds.retry) {
                EventBus.getDefault().post(new RetryOnStatusDashboardEvent());
            } else if (v.getId() == ViewIds.cancel) {
                EventBus.getDefault().post(new CancelOnStatusDashboardEvent());
            } else if (v.getId() == ViewIds.transaction_details && recentTransaction != null) {
                // A transaction with a non-empty action URL opens that URL, tagged with source
                // Payment_success. Otherwise the native detail screen starts with the transaction
                // object.
                if (!TextUtils.isEmpty(recentTransaction.action)) {
                    EventTagger.trackTransactionDetailsWebLaunch();
                    Utils.openWebUrl(requireActivity(), PaymentStatusFragment.this, recentTransaction.action, new HashMap<String, String>() {{
                        put("source", "Payment_success");
                    }}, -1);
                } else {
                    OMTransactionDetailActivity.start(requireContext(), recentTransaction);
                }
            }
        }
    };

    /**
     * Adds list_item_spacing below every item of the cards list, the last one included.
     */
    class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.bottom = (int) getResources().getDimension(DimenRes.list_item_spacing);
        }
    }

    /**
     * Copies the title, title color, icon and action of every benefit of every tile into new
     * CreditBenefits, keeping tile order, and also stores the list in creditBenefits. A null
     * product or tile list gives an empty list. Example: tiles with 2 and 3 benefits give five
     * entries, indices 0-1 from the first tile and 2-4 from the second.
     */
    private ArrayList<CreditBenefits> collectCreditBenefits(CrossSellProduct crossSellProduct) {
        creditBenefits = new ArrayList<>();
        if (crossSellProduct != null && crossSellProduct.tileList != null) {
            for (int i = 0; i < crossSellProduct.tileList.size(); i++) {
                // When the loop ends, benefitItems holds only the last tile's benefits, so
                // onSelected indexes into the flattened list instead.
                benefitItems = crossSellProduct.tileList.get(i).benefits;
                for (int j = 0; j < benefitItems.size(); j++) {
                    CreditBenefits benefits = new CreditBenefits();
                    benefits.title = benefitItems.get(j).title;
                    benefits.titleColor = benefitItems.get(j).titleColor;
                    benefits.icon = benefitItems.get(j).icon;
                    benefits.action = benefitItems.get(j).action;
                    creditBenefits.add(benefits);
                }
            }
        }
        return creditBenefits;
    }

    private String formatCurrentTime() {
        // Gives a 12-hour time with AM/PM, then weekday, day, month and year, using English names
        // whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, EEE, dd MMM yyyy", Locale.ENGLISH);
        return sdf.format(new Date());
    }

    /**
     * Both hide methods only set the overlay to GONE; their callers post them onto overlayView so
     * they run later on the UI thread's queue.
     */
    private void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Closing pops the parent fragment manager's back stack, while the countdown calls the
     * activity's onBackPressed instead.
     */
    private void onCloseClick(View view) {
        getParentFragmentManager().popBackStack();
    }

    private void hideOverlayAfterPost() {
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Stores each input under the argument key that onCreateView reads back; the status goes in as
     * a Parcelable.
     */
    public static PaymentStatusFragment newInstance(DortarixStatusResponse status, boolean closeAutomatically, boolean loadCards, String paymentContext, String txnType) {
        PaymentStatusFragment fragment = new PaymentStatusFragment();
        Bundle args = new Bundle();
        args.putParcelable("status_data", status);
        args.putBoolean("close_automatically", closeAutomatically);
        args.putBoolean("load_cards", loadCards);
        args.putString("context", paymentContext);
        args.putString("type", txnType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows seconds as integer division plus one: 3000 ms shows 4, 2999 ms shows 3 and 999 ms
     * shows 1. Skipped when the fragment has no context, since the string needs one.
     */
    private void updateCountdownText(long millisUntilFinished) {
        if (getContext() != null) {
            countdownText.setText(requireContext().getString(StringIds.auto_close_countdown, (millisUntilFinished / 1000) + 1));
        }
    }

    @Override
    public void onSelected(int position) {
        // position is used directly against creditBenefits, so it must be within that list's size.
        if (creditBenefits != null && creditBenefits.get(position).action != null) {
            Utils.handleBenefitAction(getContext(), null, this, creditBenefits.get(position).action, -1);
        }
    }

    /**
     * closeAutomatically wins over loadCards. Clearing loadCards before the fetch means only the
     * first onReady call requests upsell cards; with neither flag set, the overlay is hidden in a
     * posted task.
     */
    @Override
    public void onReady() {
        if (closeAutomatically) {
            startAutoCloseCountdown();
        } else if (loadCards) {
            loadCards = false;
            olaClient.fetchUpsellCards(paymentContext, this);
        } else {
            overlayView.post(() -> hideOverlayAfterPost());
        }
    }

    /**
     * Hides the overlay in a posted task and shows the countdown at once with the value for 3000
     * ms. It then ticks every second for three seconds and presses back on the activity if the
     * fragment is still attached. It is called from onCreateView when the postpaid blocker flag is
     * set, and from onReady.
     */
    public void startAutoCloseCountdown() {
        overlayView.post(this::hideOverlay);

        countdownText.setVisibility(View.VISIBLE);
        updateCountdownText(3000);

        autoCloseTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                updateCountdownText(millisUntilFinished);
            }

            public void onFinish() {
                // The field is cleared before navigating, so onDestroyView does not cancel a timer
                // that has already finished.
                autoCloseTimer = null;
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        };
        autoCloseTimer.start();
    }

    /**
     * Applies each tile in turn to the one opt-in button, footer, banner background, image and
     * title, so with several tiles the last tile's values stay on screen. The click listener is
     * replaced only for tiles that have an opt-in action, and it captures that tile's index. Color
     * strings go through Color.parseColor, so they must be valid color strings.
     */
    public void bindCrossSellProduct(CrossSellProduct crossSellProduct) {
        if (crossSellProduct != null) {
            this.crossSellProduct = crossSellProduct;
            if (this.crossSellProduct.tileList != null) {
                crossSellTiles = this.crossSellProduct.tileList;
                for (int i = 0; i < crossSellTiles.size(); i++) {
                    optInButton.setText(crossSellTiles.get(i).optInButtonTitle);
                    optInButton.setTextColor(Color.parseColor(crossSellTiles.get(i).optInButtonTitleColor));
                    optInButton.setBackgroundColor(Color.parseColor(crossSellTiles.get(i).optInButtonBgColor));
                    footerText.setText(crossSellTiles.get(i).footerText);
                    // set background gradient for the banner
                    String bannerBackgroundColor = crossSellTiles.get(i).bgColor;
                    // bgColor holds two 7-character hex colors split by one character:
                    // substring(0, 7) is the top color and substring(8) the bottom one, so
                    // "#AABBCC,#DDEEFF" gives #AABBCC over #DDEEFF.
                    int[] colors = new int[]{Color.parseColor(bannerBackgroundColor.substring(0, 7)), Color.parseColor(bannerBackgroundColor.substring(8))};
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    // GradientDrawable takes the radius in pixels, so 12 is not scaled for screen
                    // density.
                    gradientDrawable.setCornerRadius(12);
                    bannerBackground.setBackgroundDrawable(gradientDrawable);

                    Glide.with(getContext()).load(crossSellTiles.get(i).image).into(bannerImage);

                    bannerTitle.setText(crossSellTiles.get(i).title);
                    bannerTitle.setTextColor(Color.parseColor(crossSellTiles.get(i).titleColor));

                    if (crossSellTiles.get(i).optInButtonAction != null) {
                        final int buttonClickIndex = i;
                        optInButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getId() == ViewIds.opt_in_button) {
                                    // cross sell button tap event
                                    EventTagger.trackCreditEventWithPostpaid("cross_sell_banner_positive_cta_clicked", getContext());
                                    // The opt-in action is handled with the parent fragment, not
                                    // this one, as the fragment argument.
                                    Utils.handleOptInAction(getContext(), getActivity(), getParentFragment(), crossSellTiles.get(buttonClickIndex).optInButtonAction, -1);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields, rootView included, across activity recreation,
        // which lets onCreateView return the existing view.
        setRetainInstance(true);
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning early skips everything below, so arguments, listeners, the countdown check and
        // the recent-transaction request run only on the first creation.
        if (rootView != null) {
            return rootView;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(LayoutIds.fragment_payment_status, container, false);
        closeButton = rootView.findViewById(ViewIds.close_button);
        overlayView = rootView.findViewById(ViewIds.overlay);

        RecyclerView cardsList = rootView.findViewById(ViewIds.cards_list);
        countdownText = rootView.findViewById(ViewIds.countdown_text);
        benefitsList = rootView.findViewById(ViewIds.benefits_list);
        benefitsContainer = rootView.findViewById(ViewIds.benefits_container);
        bannerBackground = rootView.findViewById(ViewIds.banner_background);
        benefitsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        optInButton = rootView.findViewById(ViewIds.opt_in_button);
        footerText = rootView.findViewById(ViewIds.footer_text);
        bannerTitle = rootView.findViewById(ViewIds.banner_title);
        bannerImage = rootView.findViewById(ViewIds.banner_image);
        DortarixStatusResponse status = null;
        String txnType = null;

        // Only inside OMPostpaidActivity: with the blocker flag set the countdown starts at once.
        // Without it, a cross-sell product with tiles shows the benefits row and fills the banner.
        if (requireActivity() instanceof OMPostpaidActivity) {
            if(((OMPostpaidActivity) requireActivity()).getBlockerFlag()) {
                startAutoCloseCountdown();
            }

            if (!((OMPostpaidActivity) requireActivity()).getBlockerFlag()) {
                if (((OMPostpaidActivity) requireActivity()).getCrossSellProduct() != null && ((OMPostpaidActivity) requireActivity()).getCrossSellProduct().tileList != null) {
                    benefitsContainer.setVisibility(View.VISIBLE);
                    benefitsAdapter = new CreditBenefitsAdapter(getContext(), collectCreditBenefits(((OMPostpaidActivity) requireActivity()).getCrossSellProduct()), this);
                    bindCrossSellProduct(((OMPostpaidActivity) requireActivity()).getCrossSellProduct());
                }
            }

        }

        // benefitsAdapter stays null outside the cross-sell case, so the benefits list then has no
        // adapter.
        benefitsList.setAdapter(benefitsAdapter);

        if (getArguments() != null) {
            Bundle args = getArguments();
            status = args.getParcelable("status_data");
            if (status != null) {
                // The status messages are replaced by the current time before the status reaches
                // the adapter.
                status.messages = new String[]{formatCurrentTime()};
            }
            // Missing keys read as false or null.
            closeAutomatically = args.getBoolean("close_automatically");
            loadCards = args.getBoolean("load_cards");
            paymentContext = args.getString("context");
            txnType = args.getString("type");
        }

        ArrayList<OMCard> cards = new ArrayList<>();
        // The cards list starts empty; banners are added when the upsell reply arrives in
        // onSuccess.
        cardsAdapter = new PaymentStatusAdapter(status, cards, null, getContext(), cardClickListener);

        closeButton.setOnClickListener(this::onCloseClick);
        cardsList.setLayoutManager(new LinearLayoutManager(getContext()));
        cardsList.addOnScrollListener(scrollListener);
        cardsList.setAdapter(cardsAdapter);
        cardsList.addItemDecoration(new BottomSpacingDecoration());

        olaClient = OlaClient.getInstance(requireContext());
        // The status is compared ignoring case, so "Success" and "COMPLETED" also request the
        // latest transaction.
        if (status != null && ("success".equalsIgnoreCase(status.status) || "completed".equalsIgnoreCase(status.status))) {
            olaClient.fetchRecentTransactions(txnType, 1, System.currentTimeMillis(), 0L, this, "all", false);
        }
        // Logged as true only when the screen neither auto-closes nor skips card loading.
        EventTagger.trackPaymentStatusPageLaunched(!closeAutomatically && loadCards);
        EventTagger.trackCreditEventWithPostpaid("cross_sell_banner_shown", getContext());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a running countdown from pressing back after the view is gone.
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        // Only which 761, the code onSuccess pairs with upsell data, is handled; the overlay is
        // hidden so the screen stays usable without cards, and other failures are ignored.
        if (response.which == 761) {
            EventTagger.trackPaymentStatusCardLoad(false);
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        // For which 130 or 131, only a RecentTxnResponse with at least one transaction is used;
        // its first entry is kept and the adapter is set to loading.
        if (response.which == 130 || response.which == 131) {
            if (response.data instanceof RecentTxnResponse && ((RecentTxnResponse) response.data).transactions != null && ((RecentTxnResponse) response.data).transactions.length > 0) {
                recentTransaction = ((RecentTxnResponse) response.data).transactions[0];
                cardsAdapter.setLoading(true);
            }
        } else if (response.which == 761 && response.data instanceof PostPaymentUpsellResponse) {
            EventTagger.trackPaymentStatusCardLoad(true);

            PostPaymentUpsellResponse upsellData = (PostPaymentUpsellResponse) response.data;
            if (upsellData.primarySection != null) {
                // Banners are added under the primary section's header only when the list is
                // non-empty.
                if (upsellData.primarySection.banners != null && upsellData.primarySection.banners.size() > 0) {
                    cardsAdapter.addCardsWithTitle(upsellData.primarySection.header, upsellData.primarySection.banners);
                }
            }
            // Footer lines are joined with a newline between them and none at the end: ["A", "B",
            // "C"] gives three lines, and an empty array gives an empty string.
            StringBuilder footer = new StringBuilder();
            for (int i = 0; i < upsellData.aboutFooter.length; i++) {
                footer.append(upsellData.aboutFooter[i]);
                if (i < upsellData.aboutFooter.length - 1) {
                    footer.append("\n");
                }
            }
            // The footer pairs the quick-action section with the joined text, and the overlay is
            // hidden once the cards are in place.
            cardsAdapter.setFooter(new PaymentStatusFooter(upsellData.quickActionSection, footer.toString()));
            overlayView.setVisibility(View.GONE);
        }
    }
}
