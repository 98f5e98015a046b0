/*
 * Renders a trip's payment card in an Epoxy list: the amount with a struck-through anchor amount,
 * a subtitle and subtext, an optional coin-redemption banner with Lottie or Glide imagery and a
 * checkbox, the trip items, and one of three lower states. bind picks the state in this order: a
 * selected payment status shows a confirming or processing message; a timed model runs a countdown
 * that rewrites the subtitle each second; otherwise the payment, offer and action views are shown.
 * The countdown timer, the holder it writes to and the coins animation flag are static, so all
 * PaymentCard models in the process share one countdown and one play of the coins animation, and
 * unbind resets them. Listener interfaces report checkbox toggles, banner taps and timer ticks to
 * the caller.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.cards.PaymentOption;
import com.squareup.phrase.Phrase;

import daltetia.Track.InTripPayCard;
import daltetia.payment.PaymentFlow;

import java.util.List;
import java.util.concurrent.TimeUnit;

import yoda.rearch.core.rideservice.analytics.CoinRedeemAnalytics;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;

/**
 * Holds the uiModel and does all the binding, while a concrete subclass supplies the layout and
 * creates the holder.
 */
public abstract class PaymentCard extends EpoxyModelWithHolder<PaymentCard.ViewHolder> {

    /**
     * Set only after a countdown with positive remaining time has started. While it is true, binds
     * of countdownHolder do not start another timer.
     */
    private static boolean countdownRunning = false;
    // The holder whose views the running countdown writes to.
    private static ViewHolder countdownHolder;
    /**
     * One timer shared by all PaymentCard models. Starting a new countdown cancels the timer
     * stored here, and clearCountdown cancels it and sets it to null.
     */
    public static CountDownTimer countdownTimer;
    /**
     * Read at bind time and again on each tick, so the timer callbacks use whichever UiModel the
     * card holds at that moment, while the subtitle text is captured when the countdown starts.
     */
    public UiModel uiModel;
    // The coins icon animation plays once until the card is unbound.
    private static boolean coinsAnimationPlayed;

    /**
     * Failure listener for the coins icon animation; it only logs the error under the
     * RedemptionCoins tag.
     */
    private static void logLottieError(Throwable throwable) {
        OLog.e("RedemptionCoins", "LottieError:" + throwable.toString());
    }

    /**
     * Failure listener for the banner background animation, logging under the same tag with a "Bg"
     * prefix.
     */
    private static void logBgLottieError(Throwable throwable) {
        OLog.e("RedemptionCoins", "Bg LottieError:" + throwable.toString());
    }

    /**
     * Acts only when a coins listener is set. It logs the new state with the offer title, disables
     * the checkbox so it cannot be toggled again until a later bind re-enables it from the offer's
     * checkBoxEnabled flag, and then passes the state on.
     */
    private void onCoinsChecked(ViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        if (uiModel.coinsListener != null) {
            CoinRedeemAnalytics.trackRedeemState(isChecked, uiModel.offer.getTitle());
            ViewHolder.getCoinsCheckBox(holder).setEnabled(false);
            uiModel.coinsListener.onCoinsToggled(isChecked);
        }
    }

    /**
     * Forwards taps on the action strip, and does nothing when the model or its action listener is
     * null.
     */
    private void onBannerClicked(View view) {
        if (uiModel != null && uiModel.actionListener != null) {
            uiModel.actionListener.onAction();
        }
    }

    /**
     * Resets all countdown state. It cancels and drops the shared timer, hiding the progress dots
     * only when a timer existed. It always sends the timer listener an empty text with finished
     * set to true, even when no countdown was running. Clearing countdownRunning and
     * countdownHolder lets the next timed bind start afresh.
     */
    private void clearCountdown(ViewHolder holder) {
        if (ObjectsUtils.isNonNull(countdownTimer)) {
            countdownTimer.cancel();
            countdownTimer = null;
            ViewHolder.getProgressBar(holder).setVisibility(View.GONE);
        }
        if (ObjectsUtils.isNonNull(uiModel) && uiModel.timerListener != null) {
            uiModel.timerListener.onTimerUpdate("", true);
        }
        countdownRunning = false;
        countdownHolder = null;
    }

    /**
     * Fills the fixed views first, then the banner, then exactly one of the status, countdown or
     * plain states. The countdown branch leaves the payment, offer and action views as an earlier
     * bind set them.
     */
    @Override
    public void bind(@NonNull final ViewHolder holder) {
        // With no model nothing is touched, so a recycled holder keeps whatever the previous bind
        // showed.
        if (uiModel == null) {
            return;
        }
        ViewHolder.getAmountText(holder).setText(uiModel.amount);
        ViewHolder.getAnchorAmountText(holder).setText(uiModel.anchorAmount);
        // ORs the strike-through flag into the current paint flags so the other flags are kept.
        // Repeating it on every bind changes nothing, because OR with a flag that is already set
        // leaves the value the same.
        ViewHolder.getAnchorAmountText(holder).setPaintFlags(ViewHolder.getAnchorAmountText(holder).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (ObjectsUtils.isNotEmpty(uiModel.subTitle)) {
            ViewHolder.getSubTitleText(holder).setText(uiModel.subTitle);
            ViewHolder.getSubTitleText(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getSubTitleText(holder).setVisibility(View.GONE);
        }
        if (ObjectsUtils.isNotEmpty(uiModel.subText)) {
            ViewHolder.getSubText(holder).setText(uiModel.subText);
            ViewHolder.getSubText(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getSubText(holder).setVisibility(View.GONE);
        }
        // highlighted takes priority over hasError: a model with both set gets the green style,
        // and one with neither gets the black style.
        int timerTextColor = uiModel.highlighted ? R.style.body_regular_14_green :
                uiModel.hasError ? R.style.body_regular_14_red : R.style.body_regular_14_black_56;
        // The style goes on the subtitle view, which also carries the countdown and status text
        // set later in bind.
        ViewHolder.getSubTitleText(holder).setTextAppearance(ViewHolder.getSubTitleText(holder).getContext(), timerTextColor);
        final CoinRedemptionData offer = uiModel.offer;
        if (offer != null) {
            ViewHolder.getBannerStrip(holder).setVisibility(View.VISIBLE);
            ViewHolder.getBannerText(holder).setText(offer.getTitle());
            ViewHolder.getBannerSubText(holder).setText(offer.getSubTitle());
            if (ObjectsUtils.isNotEmpty(offer.getBgLottieUrl())) {
                // Skipped while the background animation is already playing, so a rebind does not
                // reload it from the URL and restart it.
                if ((!ViewHolder.getLottieBackground(holder).isAnimating())) {
                    ViewHolder.getLottieBackground(holder).setRepeatMode(LottieDrawable.RESTART);
                    ViewHolder.getLottieBackground(holder).setRepeatCount(LottieDrawable.INFINITE);
                    ViewHolder.getLottieBackground(holder).setFailureListener(PaymentCard::logBgLottieError);
                    // The URL is also passed as Lottie's cache key, so each distinct URL is cached
                    // under its own key.
                    ViewHolder.getLottieBackground(holder).setAnimationFromUrl(offer.getBgLottieUrl(), offer.getBgLottieUrl());
                    ViewHolder.getLottieBackground(holder).playAnimation();
                }
            } else {
                // Without a background animation URL, the strip gets a flat tint instead.
                ViewCompat.setBackgroundTintList(ViewHolder.getBannerStrip(holder), ColorStateList.valueOf(ViewHolder.getBannerStrip(holder).getResources().getColor(R.color.dk_yellow_FEF4E1)));
            }

            if (ObjectsUtils.isNotEmpty(offer.getLottieUrl())) {
                // coinsAnimationPlayed is shared by every card and reset only in unbind, so after
                // the first play later binds leave the icon and image views as they are.
                if (!coinsAnimationPlayed) {
                    ViewHolder.getBannerStripImage(holder).setVisibility(View.GONE);
                    ViewHolder.getLottieIcon(holder).setVisibility(View.VISIBLE);
                    if ((!ViewHolder.getLottieIcon(holder).isAnimating())) {
                        ViewHolder.getLottieIcon(holder).setRepeatMode(LottieDrawable.RESTART);
                        ViewHolder.getLottieIcon(holder).setFailureListener(PaymentCard::logLottieError);
                        ViewHolder.getLottieIcon(holder).setAnimationFromUrl(offer.getLottieUrl(), offer.getLottieUrl());
                        // A repeat count of zero plays the icon animation once.
                        ViewHolder.getLottieIcon(holder).setRepeatCount(0);
                        ViewHolder.getLottieIcon(holder).playAnimation();
                        coinsAnimationPlayed = true;
                    }
                }
            } else {
                ViewHolder.getLottieIcon(holder).setVisibility(View.GONE);
                ViewHolder.getBannerStripImage(holder).setVisibility(View.VISIBLE);
                if (ObjectsUtils.isNotEmpty(offer.getIconUrl())) {
                    Glide.with(ViewHolder.getBannerStripImage(holder).getContext())
                            .load(offer.getIconUrl())
                            .apply(new RequestOptions().placeholder(R.drawable.bgr_gray_placeholder).error(R.drawable.bgr_gray_placeholder))
                            .into(ViewHolder.getBannerStripImage(holder));

                } else {
                    ViewHolder.getBannerStripImage(holder).setImageResource(R.drawable.bgr_gray_placeholder);
                }
            }
            // The listener is detached before the checked state is restored from the offer, so a
            // programmatic setChecked does not fire onCoinsChecked, log analytics or disable the
            // box. It is reattached at the end.
            ViewHolder.getCoinsCheckBox(holder).setOnCheckedChangeListener(null);
            // Boolean.TRUE.equals treats a null flag as false, so a missing value disables the
            // checkbox.
            boolean enableCheck = Boolean.TRUE.equals(offer.getCheckBoxEnabled());
            // While the checkbox is disabled, its checked state is left as it was.
            if (enableCheck) {
                boolean toUpdateCheckBoxState = Boolean.TRUE.equals(offer.getCoinsRedeemed());
                boolean currentState = ViewHolder.getCoinsCheckBox(holder).isChecked();
                // Changes the state only when it differs from the offer's coinsRedeemed value,
                // which is also read with null treated as false.
                if (currentState != toUpdateCheckBoxState) {
                    ViewHolder.getCoinsCheckBox(holder).setChecked(toUpdateCheckBoxState);
                }
            }
            ViewHolder.getCoinsCheckBox(holder).setEnabled(enableCheck);
            ViewHolder.getCoinsCheckBox(holder).setOnCheckedChangeListener((buttonView, isChecked)
                    -> onCoinsChecked(holder, buttonView, isChecked));
        } else {
            ViewHolder.getBannerStrip(holder).setVisibility(View.GONE);
        }


        // The separator shows only when there are no trip items, with null counted as none.
        if (uiModel.tripItems == null || uiModel.tripItems.isEmpty()) {
            ViewHolder.getSeparator(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getSeparator(holder).setVisibility(View.GONE);
        }

        // The trip items are passed on as they are, including a null list.
        ViewHolder.getBinder(holder).setData(uiModel.tripItems);

        // A selected payment status overrides the subtitle set above and hides the payment, line
        // and offer views. Any running countdown is cleared first.
        if (uiModel.paymentStatus != null && uiModel.paymentStatus.isSelected()) {
            clearCountdown(holder);
            // CHANGE shows the confirming text, and any other payment method shows the processing
            // text.
            if (uiModel.paymentStatus.getPaymentMethod() == PaymentFlow.CHANGE) {
                ViewHolder.getSubTitleText(holder).setText(ViewHolder.getSubTitleText(holder).getContext().getString(R.string.confirming));
            } else {
                ViewHolder.getSubTitleText(holder).setText(ViewHolder.getSubTitleText(holder).getContext().getString(R.string.processing_payment));
            }
            ViewHolder.getSubTitleText(holder).setVisibility(View.VISIBLE);
            // Shown after clearCountdown, which may have hidden it, so the dots stay visible while
            // the payment is in progress.
            ViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
            ViewHolder.getSeparator(holder).setVisibility(View.GONE);
            ViewHolder.getPaymentContainer(holder).setVisibility(View.GONE);
            ViewHolder.getLineView(holder).setVisibility(View.GONE);
            ViewHolder.getOfferContainer(holder).setVisibility(View.GONE);
        } else {
            // Runs only for a timed model with a positive end time. timerEndMillis is an absolute
            // wall-clock time and is compared against System.currentTimeMillis.
            if (uiModel.hasTimer && uiModel.timerEndMillis > 0) {
                // Captured now, so every tick formats the same text even if uiModel is replaced
                // later.
                final String subTitle = uiModel.subTitle;
                // While a countdown runs, later binds of its holder do not restart it. A new holder
                // cancels it and starts its own, so ticks write to the views shown.
                if (!countdownRunning || countdownHolder != holder) {
                    if (ObjectsUtils.isNonNull(countdownTimer)) {
                        countdownTimer.cancel();
                    }
                    // Taken once from the subtitle view and used to load the format and status
                    // strings inside the callbacks.
                    final Context timerContext = ViewHolder.getSubTitleText(holder).getContext();
                    // Time left from now, which is zero or negative once the end time has passed.
                    // For example, an end time 90000 ms ahead gives 90000, with ticks about every
                    // 1000 ms.
                    long timeToFinish = uiModel.timerEndMillis - System.currentTimeMillis();
                    countdownTimer = new CountDownTimer(timeToFinish, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Seconds within the current minute: total seconds minus the whole
                            // minutes expressed in seconds. For 125000 ms that is 125 - 120 = 5,
                            // with 2 minutes.
                            long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                            // Below ten seconds the single-digit format is used. Both formats
                            // receive minutes and then seconds, so 125000 ms passes 2 and 5 to the
                            // single-digit format.
                            String timerText =
                                    String.format((sec < 10) ? timerContext.getString(R.string.countdown_timer_single_digit_format)
                                                    : timerContext.getString(R.string.countdown_timer_format), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                            sec);

                            // Fills the {timer} placeholder when present, else appends the timer.
                            String subTitleText = "";
                            // An empty subtitle leaves the text empty, so the subtitle view is
                            // blanked on every tick.
                            if (ObjectsUtils.isNonNull(uiModel) && ObjectsUtils.isNotEmpty(subTitle)) {
                                if (subTitle.contains("{timer}")) {
                                    subTitleText = Phrase.from(subTitle).put("timer", timerText).format().toString();
                                }
                                if (ObjectsUtils.isEmpty(subTitleText)) {
                                    subTitleText = String.format("%s %s", subTitle, timerText);
                                }
                            }
                            // Ticks write to the holder captured when the countdown started, which
                            // is why binding a different holder starts a new timer.
                            ViewHolder.getSubTitleText(holder).setText(subTitleText);
                            ViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
                            // On each tick the listener gets the bare timer text with finished set
                            // to false.
                            if (ObjectsUtils.isNonNull(uiModel) && uiModel.timerListener != null) {
                                uiModel.timerListener.onTimerUpdate(timerText, false);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // The processing text is set before clearCountdown, which then
                            // notifies the listener with finished set to true.
                            ViewHolder.getSubTitleText(holder).setText(timerContext.getString(R.string.processing_payment));
                            clearCountdown(holder);
                        }
                    };

                    // For a non-positive time, Android's CountDownTimer calls onFinish from inside
                    // start. The card then shows the processing text, and clearCountdown drops the
                    // timer before this method continues.
                    countdownTimer.start();

                    if (timeToFinish > 0) {
                        countdownRunning = true;
                        countdownHolder = holder;
                    }
                }
            } else {
                // Every plain bind clears the countdown, which also sends the listener an empty,
                // finished update.
                clearCountdown(holder);
                // Hidden again here because clearCountdown hides the dots only when a timer
                // existed.
                ViewHolder.getProgressBar(holder).setVisibility(View.GONE);
                final InTripPayCard.UiModel paymentModel = uiModel.paymentModel;
                // The payment section shows only for a non-null model with a non-empty title. The
                // offer section below follows the same rule and also toggles its divider line.
                if (ObjectsUtils.isNonNull(paymentModel) && ObjectsUtils.isNotEmpty(paymentModel.title)) {
                    ViewHolder.getPaymentCard(holder).bind(paymentModel);
                    ViewHolder.getPaymentContainer(holder).setVisibility(View.VISIBLE);
                } else {
                    ViewHolder.getPaymentContainer(holder).setVisibility(View.GONE);
                }

                final InTripPayCard.UiModel offerModel = uiModel.offerModel;
                if (ObjectsUtils.isNonNull(offerModel) && ObjectsUtils.isNotEmpty(offerModel.title)) {
                    ViewHolder.getLineView(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getOfferCard(holder).bind(offerModel);
                    ViewHolder.getOfferContainer(holder).setVisibility(View.VISIBLE);
                } else {
                    ViewHolder.getLineView(holder).setVisibility(View.GONE);
                    ViewHolder.getOfferContainer(holder).setVisibility(View.GONE);
                }

                // The strip's message is set only when an upsell exists; otherwise the strip keeps
                // its earlier text while it is shown.
                if (uiModel.hasAction) {
                    if (uiModel.upsell != null) {
                        ((TextView) ViewHolder.getFtuxStrip(holder).findViewById(R.id.tv_message)).setText(uiModel.upsell.getMessage());
                    }
                    // Set on every bind, replacing any earlier click listener.
                    ViewHolder.getFtuxStrip(holder).setOnClickListener(this::onBannerClicked);
                    ViewHolder.getFtuxStrip(holder).setVisibility(View.VISIBLE);
                } else {
                    ViewHolder.getFtuxStrip(holder).setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Also resets the coins animation flag for all cards, so the next bind plays the icon
     * animation again. Any clearCountdown here also sends the listener a finished update.
     */
    @Override
    public void unbind(@NonNull ViewHolder holder) {
        super.unbind(holder);
        // Stops the countdown tied to this holder so the next bind can start a new one. A countdown
        // that a newer holder runs is left to it.
        if (!countdownRunning || countdownHolder == holder) {
            clearCountdown(holder);
        }
        coinsAnimationPlayed = false;
    }

    /**
     * Called when the action strip is tapped.
     */
    public interface ActionListener {
        void onAction();
    }

    /**
     * Receives the new checkbox state after a user toggle. The checkbox stays disabled until the
     * next bind.
     */
    public interface CoinsListener {
        void onCoinsToggled(boolean isChecked);
    }

    /**
     * Receives the formatted time with false on each tick, and an empty string with true whenever
     * the countdown is cleared.
     */
    public interface TimerListener {
        void onTimerUpdate(String timer, boolean finished);
    }

    /**
     * Plain mutable data read by bind. It does not override equals or hashCode, so card equality
     * compares UiModel objects by identity.
     */
    public static class UiModel {

        public String amount;
        /**
         * Shown with a strike-through beside amount.
         */
        public String anchorAmount;
        public String subTitle;
        public String subText;
        /**
         * When selected, this takes priority over both the timer state and the plain state.
         */
        public PaymentOption paymentStatus;
        public boolean visible;
        public boolean hasError;
        public boolean highlighted;
        public boolean hasTimer;
        /**
         * Absolute end time in epoch milliseconds; a value of zero or less turns off the
         * countdown.
         */
        public long timerEndMillis;
        public List<TrackResponseModel.DisclaimerSection> tripItems;
        public InTripPayCard.UiModel paymentModel;
        public TrackResponseModel.Upsell upsell;
        public InTripPayCard.UiModel offerModel;
        /**
         * Shows the action strip, with upsell supplying its message when present.
         */
        public boolean hasAction;
        public ActionListener actionListener;
        public CoinRedemptionData offer;
        public CoinsListener coinsListener;
        public int cardType;
        public TimerListener timerListener;
        public String bannerText;
        public String bannerSubText;

        /**
         * True when amount has text.
         */
        public boolean hasTitle() {
            return ObjectsUtils.isNotEmpty(amount);

        }
    }

    /**
     * Holds the card's views, which bindView looks up once. The static getters give bind access to
     * them through a holder.
     */
    public static class ViewHolder extends EpoxyHolder {
        private AppCompatTextView amountText;
        private AppCompatTextView subText;
        private AppCompatTextView anchorAmountText;
        private AppCompatTextView subTitleText, bannerText;
        private AppCompatTextView bannerSubText;
        private AppCompatCheckBox coinsCheckBox;
        private ConstraintLayout bannerStrip;
        private LottieAnimationView lottieBackground;
        private LottieAnimationView lottieIcon;
        private LinearLayout ftuxStrip;
        private View separator, lineView;
        private FrameLayout paymentContainer;
        private FrameLayout offerContainer;
        private ProgressBar progressBar;
        private InTripPayCard paymentCard;
        private InTripPayCard offerCard;
        /**
         * Created with the holder and initialised in bindView with the item view. bind passes the
         * trip items to it.
         */
        private final PaymentCardKt binder = new PaymentCardKt();
        private AppCompatImageView bannerStripImage;

        static AppCompatImageView getBannerStripImage(ViewHolder holder) {
            return holder.bannerStripImage;
        }

        static ConstraintLayout getBannerStrip(ViewHolder holder) {
            return holder.bannerStrip;
        }

        static AppCompatTextView getBannerSubText(ViewHolder holder) {
            return holder.bannerSubText;
        }

        static AppCompatTextView getBannerText(ViewHolder holder) {
            return holder.bannerText;
        }

        static AppCompatCheckBox getCoinsCheckBox(ViewHolder holder) {
            return holder.coinsCheckBox;
        }

        static LinearLayout getFtuxStrip(ViewHolder holder) {
            return holder.ftuxStrip;
        }

        static InTripPayCard getOfferCard(ViewHolder holder) {
            return holder.offerCard;
        }

        static InTripPayCard getPaymentCard(ViewHolder holder) {
            return holder.paymentCard;
        }

        static View getLineView(ViewHolder holder) {
            return holder.lineView;
        }

        static LottieAnimationView getLottieBackground(ViewHolder holder) {
            return holder.lottieBackground;
        }

        static LottieAnimationView getLottieIcon(ViewHolder holder) {
            return holder.lottieIcon;
        }

        static FrameLayout getOfferContainer(ViewHolder holder) {
            return holder.offerContainer;
        }

        static PaymentCardKt getBinder(ViewHolder holder) {
            return holder.binder;
        }

        static FrameLayout getPaymentContainer(ViewHolder holder) {
            return holder.paymentContainer;
        }

        static ProgressBar getProgressBar(ViewHolder holder) {
            return holder.progressBar;
        }

        static View getSeparator(ViewHolder holder) {
            return holder.separator;
        }

        static AppCompatTextView getAmountText(ViewHolder holder) {
            return holder.amountText;
        }

        static AppCompatTextView getAnchorAmountText(ViewHolder holder) {
            return holder.anchorAmountText;
        }

        static AppCompatTextView getSubText(ViewHolder holder) {
            return holder.subText;
        }

        static AppCompatTextView getSubTitleText(ViewHolder holder) {
            return holder.subTitleText;
        }

        /**
         * A view can have only one parent, so the child is detached by clearing its current parent
         * first, which also removes that parent's other children. A null child is skipped.
         */
        private void attachView(FrameLayout containerView, View child) {
            if (ObjectsUtils.isNonNull(child)) {
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeAllViews();
                }
                containerView.addView(child);
            }
        }

        /**
         * Runs once per holder. It finds the views, gives the progress bar a bouncing-dots
         * indeterminate drawable, and places two new InTripPayCard views into the payment and
         * offer containers.
         */
        @Override
        protected void bindView(@NonNull View itemView) {
            amountText = (AppCompatTextView) itemView.findViewById(R.id.tv_amount);
            bannerStripImage = itemView.findViewById(R.id.banner_strip_image);
            bannerText = itemView.findViewById(R.id.banner_text);
            bannerSubText = itemView.findViewById(R.id.banner_sub_text);
            anchorAmountText = (AppCompatTextView) itemView.findViewById(R.id.tv_anchor_amount);
            coinsCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.coins_check);
            subTitleText = (AppCompatTextView) itemView.findViewById(R.id.tv_sub_title);
            subText = (AppCompatTextView) itemView.findViewById(R.id.tv_sub_text);
            ftuxStrip = (LinearLayout) itemView.findViewById(R.id.container_ftux_strip);
            separator = itemView.findViewById(R.id.separator);
            lottieBackground = itemView.findViewById(R.id.lottie_background);
            lottieIcon = itemView.findViewById(R.id.lottie_icon_view);
            progressBar = itemView.findViewById(R.id.progress_bar);
            progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(progressBar.getResources().getDimensionPixelSize(R.dimen.margin_3), progressBar.getResources().getColor(R.color.dk_black_54)));
            offerContainer = itemView.findViewById(R.id.offer_container);
            paymentContainer = itemView.findViewById(R.id.payment_container);
            lineView = itemView.findViewById(R.id.line);
            bannerStrip = itemView.findViewById(R.id.banner_strip);
            paymentCard = new InTripPayCard(itemView.getContext());
            offerCard = new InTripPayCard(itemView.getContext());
            attachView(paymentContainer, paymentCard.getView());
            attachView(offerContainer, offerCard.getView());
            // The binder is initialised last, with the same item view.
            binder.onCreate(itemView);
        }
    }
}
