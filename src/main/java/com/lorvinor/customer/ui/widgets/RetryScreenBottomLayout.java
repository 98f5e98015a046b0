/*
 * Drives the bottom panel of a retry wait screen: a progress bar stepped through timed stages, a
 * rotating status message with matching header texts, and a delayed card offering a book-any
 * choice. bindRetryData is the entry point. It stores the retry details and fast-forwards past
 * time already spent when opened from the booking fragment. It then posts the card reveal on
 * retryHandler and starts the self-rescheduling timer and message ticks on timerHandler. A tap on
 * the card pauses message display and hands a Bundle to the listener's onRetry, and resumeProgress
 * undoes that. resetState(true) and resetViews return the panel to its unstarted state, so the
 * next bind starts over.
 */
package com.lorvinor.customer.ui.widgets;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.fare.BookAnyFareInfo;
import com.lorvinor.customer.retry.RetryConfig;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.utils.CategoryUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.squareup.phrase.Phrase;

import yoda.analytics.Analytics;
import yoda.booking.model.DemandTimer;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.WaitScreenMessages;
import yoda.ui.ProgressDrawable;
import yoda.utils.StringUtils;
import quanolor.utils.NullSafe;

public class RetryScreenBottomLayout extends LinearLayout {

    /**
     * retryState holds one of these two values. NOT_STARTED is what lets bindRetryData start the
     * ticks on the path without the card, and both resetState(true) and resetViews set it back.
     */
    private static final String BOOKING_STATE_IN_PROGRESS = "IN_PROGRESS";
    private static final String BOOKING_STATE_NOT_STARTED = "NOT_STARTED";
    private View retryLayout;
    private RoundedNetworkImageView carImage;
    private RoundedNetworkImageView driverImage;
    private TextView titleView;
    private TextView cancelActionView;
    private BookingConfirmDialog.RetryActionListener errorClickListener;
    /**
     * Set by showMessage to false when the new message equals the text already shown, which skips
     * the fade-out/fade-in so a repeated message doesn't flicker.
     */
    private boolean isTitleVisible = true;
    private boolean isTextEnabled = true;
    private ImageView cabIcon;
    private OlaProgressBar progressBar;
    private Handler timerHandler;
    private Handler retryHandler;
    private List<DemandTimer> demandTimers;
    private String categoryName;
    private RetryDetails retryDetails;
    private View bookAnyCard;
    private View shimmerLayout;
    private boolean isBookAnyEnabled;
    private boolean isPaused;
    private Interpolator interpolator;
    private AlphaAnimation revealAnimation;
    private ProgressBar bookAnyProgressBar;
    /**
     * Assigned only in the reveal animation's end callback. Until a reveal has finished both stay
     * 0, so collapse or expand calls made earlier animate between zero heights.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private TextView headerTitleView;
    private TextView headerSubtitleView;
    private String retryState = BOOKING_STATE_NOT_STARTED;
    private List<WaitScreenMessages> waitMessages;
    /**
     * Index of the next message a tick will use. The message currently shown is messageIndex - 1,
     * which refreshCurrentMessage and addAnalyticsFields rely on.
     */
    private int messageIndex;
    private int timerIndex;
    /**
     * Seconds already spent before this panel was bound. It is set at most once, while still 0,
     * and resetState does not clear it.
     */
    private int elapsedSeconds;
    private int timeoutSeconds;
    /**
     * Taken from SystemClock.elapsedRealtime, so the rescheduled reveal delay measures time since
     * the first bind regardless of wall-clock changes.
     */
    private long startElapsedRealtime;
    /**
     * 0 means the card reveal hasn't been scheduled yet. A nonzero value is the delay in effect,
     * compared against each new config to detect a changed delay.
     */
    private long totalDurationMillis;
    private boolean notifyV2Flow;
    private int bookAnyPercentage;
    /**
     * Offset in ms of the message last scheduled. It is subtracted from the next message's offset
     * to turn absolute offsets into relative post delays.
     */
    private int lastMessageDurationMilli;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private BookAnyFareInfo priceInfo;
    public String currentMessage;

    public RetryScreenBottomLayout(Context context) {
        this(context, null);
    }

    public RetryScreenBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Compares the view's bottom edge in screen coordinates with the display's bottom. The cast
     * needs an Activity context, otherwise it throws ClassCastException. It uses the measured
     * height, so it is meaningful only after a measure pass.
     */
    private boolean isViewOffScreen(View view) {
        Rect rect = new Rect();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRectSize(rect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getMeasuredHeight() > rect.bottom;
    }

    public RetryScreenBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void hideCancelButton() {
        cancelActionView.setVisibility(GONE);
    }

    public boolean isProgressPaused() {
        return isPaused;
    }

    /**
     * Complete means the bar reached the 1,000,000 max set in initViews.
     */
    public boolean isProgressComplete() {
        return progressBar != null && progressBar.getProgress() == progressBar.getMax();
    }

    // Fast-forwards the timers and messages by the seconds that have already passed.
    private void advanceDemandTimers(int elapsedTime) {
        // Timer durations are summed into a running end time in whole seconds, so 1500 ms counts
        // as 1. With timers of 10 s and 20 s and elapsedTime 15, the first ends at 10 and is
        // skipped, making timerIndex 1. The second ends at 30, past 15, so it is the current one.
        if (retryDetails != null && retryDetails.getDqTimer() != null) {
            int duration = 0;
            for (DemandTimer timer : retryDetails.getDqTimer()) {
                duration += timer.getDurationMillis() / 1000;
                if (duration > elapsedTime) {
                    // Progress is the timer's target divided by its cumulative end, times elapsed
                    // seconds, times 10000. With target 100, end 30 and elapsed 15 this gives
                    // 100/30*15*10000 = 500,000, half of the bar.
                    double ratio = (double) timer.getProgress() / duration;
                    int progress = (int) (ratio * elapsedTime * 10000);
                    progressBar.setProgressWithoutAnim(progress);
                    // The seconds still left are written back into this timer, and
                    // scheduleTimerTick later resumes the same list from this timerIndex.
                    timer.setDuration(duration - elapsedTime);
                    break;
                } else {
                    timerIndex++;
                }
            }
        }
        // Message durations are compared without summing because scheduleMessageTick treats each
        // as an offset from the start. Returning leaves messageIndex on the message just shown, so
        // the first message tick shows it again and continues from there.
        if (retryDetails != null && retryDetails.getDqMessages() != null) {
            for (WaitScreenMessages waitScreenMessages : retryDetails.getDqMessages()) {
                int duration = waitScreenMessages.getDuration();
                if (duration > elapsedTime) {
                    showMessage(waitScreenMessages.getText());
                    waitScreenMessages.setDuration(duration - elapsedTime);
                    return;
                } else {
                    messageIndex++;
                }
            }
        }
    }

    /**
     * Returns empty when bindRetryData computed no percentage, which happens when there is no
     * timeout or no book-any delay.
     */
    private String getBookAnyPercentage() {
        return bookAnyPercentage > 0 ? String.valueOf(bookAnyPercentage) : "";
    }

    /**
     * Runs when the fade-out ends: it re-applies currentMessage and fades the title back in.
     */
    private void showTitleText() {
        if (isTitleVisible) {
            titleView.setVisibility(View.VISIBLE);
            if (isTextEnabled) {
                titleView.setText(currentMessage);
            }
            titleView.startAnimation(fadeInAnimation);
        }
    }

    private void hideTitleText() {
        if (isTitleVisible) {
            titleView.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * View fields and both handlers, which other methods use without null checks, are assigned
     * only here.
     */
    private void initViews(Context context) {
        interpolator = new DecelerateInterpolator();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (infater != null) {
            View view = infater.inflate(R.layout.retry_screen_container, this, true);
            cabIcon = findViewById(R.id.dq_cab_icon);
            carImage = findViewById(R.id.car_image);
            driverImage = findViewById(R.id.driver_image);
            bookAnyCard = findViewById(R.id.dq_book_any_card);
            titleView = view.findViewById(R.id.title_text_view);
            cancelActionView = view.findViewById(R.id.cancel_action_text_view);
            retryLayout = findViewById(R.id.dq_retry_layout);
            shimmerLayout = findViewById(R.id.shimmer_retry_layout);
            bookAnyProgressBar = findViewById(R.id.book_any_progress_bar);
            bookAnyProgressBar
                    .setIndeterminateDrawable(new ProgressDrawable(getResources().getColor(R.color.white),
                            getResources().getColor(R.color.progress_color1)));
            setCancelButtonState(false);
            progressBar = findViewById(R.id.progress_bar);
            // A large max gives smooth animation steps. advanceDemandTimers scales by 10000 and
            // addAnalyticsFields divides by 10000, mapping the bar to 0–100.
            progressBar.setMax(1000000);
            // Both handlers attach to the constructing thread's Looper. timerHandler carries the
            // timer and message ticks and retryHandler only the card reveal, so the reveal can be
            // rescheduled without cancelling the ticks.
            timerHandler = new Handler();
            retryHandler = new Handler();
            headerTitleView = findViewById(R.id.dq_title);
            headerSubtitleView = findViewById(R.id.dq_sub_title);

            fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            // Chains the fades: hideTitleText starts the fade-out, and its end triggers the
            // fade-in through showTitleText.
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showTitleText();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (CustomerSession.getInstance(OlaApp.appContext).isPermitPriorityCity()) {
                titleView.setText("");
            }
        }


        // Tapping this view calls onUpgradeRequested. It does nothing until
        // setErrorScreenClickListener has supplied a listener.
        cancelActionView.setOnClickListener(v -> {
            if (errorClickListener != null) {
                errorClickListener.onUpgradeRequested();
            }
        });
        // Swipe down pushes the whole panel down by slideOutCancelButton's distance while the
        // cancel view is still on screen. Swipe up, when that view is visible but below the
        // display edge, lifts the touched view by margin_7.
        setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onSwipeDown(View view) {
                super.onSwipeDown(view);
                // Hide the cancel button only while it is on screen
                if (!isViewOffScreen(cancelActionView)) {
                    slideOutCancelButton();
                }
            }

            @Override
            public void onSwipeUp(View view) {
                super.onSwipeUp(view);
                if (isViewOffScreen(cancelActionView) && cancelActionView.getVisibility() == VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                            -getResources().getDimensionPixelSize(R.dimen.margin_7));
                    animator.setDuration(300);
                    animator.start();
                }
            }
        });
    }


    /**
     * Fills the card from the first retry button and the book-any data. It runs on every bind that
     * shows the card, and each run replaces the previous click listener.
     */
    private void bindBookAnyCard() {
        if (retryDetails != null && bookAnyCard != null) {
            if (retryDetails.mRetryButtonsList != null && retryDetails.mRetryButtonsList.size() > 0) {
                RetryButton button = retryDetails.mRetryButtonsList.get(0);
                if (button != null) {
                    ((TextView) (findViewById(R.id.dq_card_book_any))).setText(button.getMButtonText());
                }
                if (retryDetails.mBookAnyData != null) {
                    if (StringUtils.hasItems(retryDetails.mBookAnyData.mCategoryList)) {
                        if (getContext() != null) {
                            // With a price, Phrase fills arg_one and arg_two in
                            // book_any_price_range with the title and price. Without a price, the
                            // title is shown alone.
                            priceInfo = com.lorvinor.customer.utils.StringUtils.getBookAnyFareInfo(retryDetails.mBookAnyData.mCategoryList, getContext());
                            if (StringUtils.isNonEmpty(priceInfo.price)) {
                                TextView cardTitle = findViewById(R.id.dq_card_title);
                                Phrase messageFormatter =
                                        Phrase.from(getContext().getString(R.string.book_any_price_range));
                                messageFormatter.put("arg_one", retryDetails.mBookAnyData.title);
                                messageFormatter.put("arg_two", priceInfo.price);
                                cardTitle.setText(messageFormatter.format());
                            } else {
                                ((TextView) (findViewById(R.id.dq_card_title))).setText(retryDetails.mBookAnyData.title);
                            }
                        }
                    }
                    // Category text and secondary text are concatenated, but visibility depends
                    // only on the category text, so secondary text alone stays hidden.
                    StringBuilder subText = new StringBuilder(retryDetails.mBookAnyData.mCategoryText != null
                            ? retryDetails.mBookAnyData.mCategoryText : "");
                    if (StringUtils.isNonEmpty(retryDetails.mBookAnyData.mSecondaryText)) {
                        subText.append(retryDetails.mBookAnyData.mSecondaryText);
                    }
                    TextView subTitle = findViewById(R.id.dq_card_sub_title);
                    subTitle.setText(subText);
                    if (StringUtils.isNonEmpty(retryDetails.mBookAnyData.mCategoryText)) {
                        subTitle.setVisibility(VISIBLE);
                    } else {
                        subTitle.setVisibility(GONE);
                    }
                    // The click switches the panel from the offer to a waiting state: it shows the
                    // wait text, disables cancel, sets retry headers, hides the card, collapses
                    // the layout, shows the spinner and then notifies the listener.
                    findViewById(R.id.dq_card_book_any).setOnClickListener(v -> {
                        titleView.setText(getContext().getString(R.string.please_wait));
                        setCancelButtonState(false);
                        cabIcon.setImageResource(R.drawable.cab_retry);
                        if (retryDetails != null) {
                            setHeaderTexts(
                                    StringUtils.isNonEmpty(retryDetails.dqRetryTitle) ? retryDetails.dqRetryTitle
                                            : getContext().getString(R.string.book_any_dq_progress_title),
                                    StringUtils.isNonEmpty(retryDetails.dqRetrySubtitle) ? retryDetails.dqRetrySubtitle
                                            : getContext().getString(R.string.book_any_dq_progress_subtitle));
                        }
                        // While paused, scheduleMessageTick still advances messageIndex but shows
                        // nothing, so resumeProgress can display whichever message is due by then.
                        isPaused = true;
                        if (bookAnyCard != null) {
                            bookAnyCard.setVisibility(GONE);
                        }
                        // Collapses from the expanded to the collapsed height recorded when the
                        // card was revealed.
                        animateHeight(retryLayout, expandedHeight, collapsedHeight, 400);
                        bookAnyProgressBar.setVisibility(VISIBLE);

                        slideOutCancelButton();

                        // These flags mark the retry as coming from the card. Categories are added
                        // only when the list has items.
                        final Bundle args = new Bundle();
                        args.putBoolean("dq_book_any", true);
                        args.putBoolean("is_from_dq", true);
                        if (retryDetails != null && retryDetails.mBookAnyData != null && StringUtils.hasItems(
                                retryDetails.mBookAnyData.mCategoryList)) {
                            args.putStringArrayList("book_any_categories", retryDetails.mBookAnyData.mCategoryList);
                        }
                        errorClickListener.onRetry(AbstractRetryFragment.Actions.NO_ACTION, args);
                        trackBookAnyClicked();
                    });
                }
            }
        }
    }

    private void trackBookAnyClicked() {
        HashMap<String, String> data = new HashMap<>();
        data.put("category", categoryName);
        // NullSafe yields null instead of throwing when priceInfo was never set, which reports
        // price_shown as "No".
        String priceShownYesView = (String) NullSafe.of(() -> priceInfo.price).orElse(null);
        data.put("price_shown", StringUtils.isNonEmpty(priceShownYesView) ? "Yes" : "No");
        // Reports "NA" once resetViews has cleared the details.
        data.put("dq_id", retryDetails != null ? com.lorvinor.customer.utils.StringUtils.safeString(retryDetails.dqId) : "NA");
        data.put("showbook_any_perc", com.lorvinor.customer.utils.StringUtils.safeString(getBookAnyPercentage()));
        data.put("bookany_notify_v2flow", notifyV2Flow ? "yes" : "no");
        data.put("source", "dq");
        Analytics.trackEvent("book_any_cab_clicked", data);
    }

    private void trackBookAnyShown() {
        if (retryDetails != null && retryDetails.mBookAnyData != null) {
            final HashMap<String, String> data = new HashMap<>();
            data.put("category", categoryName);
            data.put("Button_position", "NA");
            // The coupon flag reflects whether secondary text exists, regardless of whether the
            // subtitle was shown.
            data.put("Coupon_text_shown", StringUtils.isNonEmpty(retryDetails.mBookAnyData.mSecondaryText) ? "true" : "false");
            if (priceInfo != null) {
                String priceShownYesView = (String) NullSafe.of(() -> priceInfo.price).orElse(null);
                data.put("price_shown", StringUtils.isNonEmpty(priceShownYesView) ? "Yes" : "No");
                data.put("fare", com.lorvinor.customer.utils.StringUtils.safeString(priceInfo.priceSource));
                data.put("reason", com.lorvinor.customer.utils.StringUtils.safeString(priceInfo.failureReason));
            }
            data.put("dq_id", com.lorvinor.customer.utils.StringUtils.safeString(retryDetails.dqId));
            data.put("showbook_any_perc", com.lorvinor.customer.utils.StringUtils.safeString(getBookAnyPercentage()));
            data.put("bookany_notify_v2flow", notifyV2Flow ? "yes" : "no");
            data.put("source", "dq");
            Analytics.trackEvent("book_any_cab_shown", data);
        }
    }

    private void setHeaderTexts(String title, String subTitle) {
        if (StringUtils.isNonEmpty(title) && retryDetails != null) {
            // When time has run out, a title containing @time is blanked, and the check below
            // replaces it with the default title.
            if (retryDetails.getTimeLeft() < 0 && title.contains("@time")) {
                title = "";
            } else {
                Date advance = new Date();
                advance.setTime(advance.getTime() + (retryDetails.getTimeLeft() * 1000));
                // For example, a timeLeft of 300 shows the clock time five minutes ahead in h:mm a
                // form, using the device's default locale and time zone.
                title = title.replace("@time", new SimpleDateFormat("h:mm a").format(advance));
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.book_any_dq_title);
        }
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = getResources().getString(R.string.book_any_dq_subtitle);
        }
        headerTitleView.setText(title);
        headerSubtitleView.setText(subTitle);
    }

    /**
     * Each tick animates the bar to the current timer's scaled target over its duration, then
     * posts the next tick after that same duration, so the stages run back to back.
     */
    private void scheduleTimerTick(int delay) {
        if (StringUtils.hasItems(demandTimers)) {
            timerHandler.postDelayed(() -> {
                // Running past the last timer ends the chain without posting again.
                if (demandTimers != null && timerIndex < demandTimers.size()) {
                    DemandTimer timer = demandTimers.get(timerIndex);
                    timerIndex++;
                    progressBar.setProgressWithDuration(timer.getProgressScaled(), timer.getDurationMillis());
                    scheduleTimerTick(timer.getDurationMillis());
                } else {
                    // clear last running animation
                    retryLayout.clearAnimation();
                }
            }, delay);
        }
    }

    /**
     * Offsets are cumulative seconds. With messages at 5 and 12, the tick at 0 shows the first and
     * posts after 5000 - 0 ms. At 5 s it shows the second and posts after 12000 - 5000 = 7000 ms.
     */
    private void scheduleMessageTick(int delay) {
        if (StringUtils.hasItems(waitMessages)) {
            timerHandler.postDelayed(() -> {
                if (waitMessages != null && messageIndex < waitMessages.size()) {
                    WaitScreenMessages waitScreenMessages = waitMessages.get(messageIndex);
                    // A message whose offset exceeds timeoutSeconds ends the chain without
                    // advancing messageIndex.
                    if (waitScreenMessages.getDuration() <= timeoutSeconds) {
                        if (!isPaused) {
                            showMessage(waitScreenMessages.getText());
                            showMessageAt(messageIndex);
                        }
                        messageIndex++;
                        scheduleMessageTick(waitScreenMessages.getDuration() * 1000 - lastMessageDurationMilli);
                        lastMessageDurationMilli = waitScreenMessages.getDuration() * 1000;
                    }
                }
            }, delay);
        }
    }


    /**
     * Moves the whole panel, not just the button, down by the button height. getAnimationHeight
     * adds the same amount.
     */
    public void slideOutCancelButton() {
        if (cancelActionView.getVisibility() == VISIBLE) {
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(this, "translationY", getResources()
                            .getDimensionPixelSize(R.dimen.empty_view_btn_height));
            animator.setDuration(300);
            animator.start();
        }

    }


    /**
     * An empty message becomes the searching text.
     */
    public void showMessage(String messageText) {
        if (!StringUtils.isNonEmpty(messageText)) {
            messageText = getResources().getString(R.string.searching);
        }
        currentMessage = messageText;

        // This is compared before setTexts replaces the text. A match turns the fade off, so
        // showTitleText and hideTitleText do nothing until a different message arrives.
        isTitleVisible =
                TextUtils.isEmpty(currentMessage) || !(currentMessage.equals(titleView.getText().toString()));

        setTexts(messageText);
        if (isTextEnabled) {
            hideTitleText();
        }
    }

    public void setCancelButtonState(boolean enable) {
        cancelActionView.setEnabled(enable);
    }

    public void setCancelButtonVisibility(int visibility) {
        cancelActionView.setVisibility(visibility);
    }

    public void setErrorScreenClickListener(BookingConfirmDialog.RetryActionListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    /**
     * INVISIBLE rather than GONE keeps the title's space, so the layout doesn't jump between
     * messages.
     */
    public void setTexts(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Can be called repeatedly. Only the first call starts ticks and the reveal, and later calls
     * reschedule the reveal if its delay changed or else just refresh the current message.
     */
    public void bindRetryData(RetryConfig retryConfig) {

        retryDetails = retryConfig.getRetryDetails();
        isBookAnyEnabled = retryConfig.isBookAnyEnabled();
        demandTimers = retryDetails.getDqTimer();
        waitMessages = retryDetails.getDqMessages();
        if (retryConfig.getTimeoutSeconds() != 0) {
            timeoutSeconds = retryConfig.getTimeoutSeconds();
            if (retryConfig.getBookAnyDelayMillis() > 0) {
                // Seconds are truncated before dividing. A 45500 ms delay with a 180 s timeout
                // gives 45/180*100 = 25.
                bookAnyPercentage = (int) ((((float) (retryConfig.getBookAnyDelayMillis() / 1000)) / timeoutSeconds) * 100);
            }
        }

        // The category is taken only once. Later binds keep the first category and icon.
        if (TextUtils.isEmpty(categoryName) && StringUtils.isNonEmpty(retryConfig.getCategoryId())) {
            categoryName = retryConfig.getCategoryId();
            cabIcon.setImageResource(CategoryUtils.getCategoryIcon(categoryName));
        }
        notifyV2Flow = retryConfig.isNotifyV2Flow();

        // Runs once per instance, only from the booking fragment and with time left. A 180 s
        // timeout with 150 s left gives 30 elapsed seconds.
        if (retryDetails != null && elapsedSeconds == 0
                && retryConfig.getSource() == AbstractRetryFragment.Source.BOOKING_FRAGMENT.ordinal()
                && retryConfig.getRetryDetails().getTimeLeft() > 0) {
            elapsedSeconds = timeoutSeconds - retryConfig.getRetryDetails().getTimeLeft();
            advanceDemandTimers(elapsedSeconds);
        }

        if (retryConfig.shouldShowBookAny()) {

            bindBookAnyCard();

            // First bind: schedules the reveal and starts both tick chains.
            if (totalDurationMillis == 0) {

                totalDurationMillis = retryConfig.getBookAnyDelayMillis();
                // The reveal delay is shortened by time already spent. A 45000 ms delay with 30 s
                // elapsed reveals after 15000 ms, and a negative result is clamped to 0.
                long delay = totalDurationMillis - (elapsedSeconds * 1000);
                if (delay <= 0) {
                    delay = 0;
                }
                startElapsedRealtime = SystemClock.elapsedRealtime();
                retryHandler.postDelayed(() -> revealBookAnyCard(), delay);
                retryState = BOOKING_STATE_IN_PROGRESS;
                lastMessageDurationMilli = 0;

                scheduleMessageTick(0);
                scheduleTimerTick(0);
            } else if (totalDurationMillis != retryConfig.getBookAnyDelayMillis() && bookAnyCard != null) {

                //Stop previous timer and restart with new time
                totalDurationMillis = retryConfig.getBookAnyDelayMillis();
                // Time since the first bind is subtracted from the new delay. If the new delay has
                // already passed, the old post is removed and nothing is reposted.
                long timeFromStart = SystemClock.elapsedRealtime() - startElapsedRealtime;
                retryHandler.removeCallbacksAndMessages(null);
                long delay = totalDurationMillis;
                if (delay > timeFromStart) {
                    retryHandler.postDelayed(() ->
                            revealBookAnyCard(), delay - timeFromStart);
                }
            } else {
                refreshCurrentMessage();
            }
        } else {
            // Without the card, the ticks start only from the unstarted state, so a repeated bind
            // just refreshes the message.
            if (retryState.equals(BOOKING_STATE_NOT_STARTED)) {

                retryState = BOOKING_STATE_IN_PROGRESS;
                lastMessageDurationMilli = 0;

                scheduleMessageTick(0);
                scheduleTimerTick(0);

            } else {
                refreshCurrentMessage();
            }
        }
    }

    /**
     * Re-shows the last message that was due, together with its headers. It does nothing while
     * paused or before any message tick has run.
     */
    private void refreshCurrentMessage() {
        int currentMessageIndex = messageIndex - 1;
        if (isPaused || currentMessageIndex < 0) {
            return;
        }
        if (waitMessages != null && currentMessageIndex < waitMessages.size()) {
            showMessage(waitMessages.get(currentMessageIndex).getText());
            showMessageAt(currentMessageIndex);
        }
    }

    private void showMessageAt(int i) {
        WaitScreenMessages waitScreenMessages;
        if (waitMessages != null && waitMessages.size() > 0 && i < waitMessages.size()) {
            waitScreenMessages = waitMessages.get(i);
            if (waitScreenMessages != null) {
                setHeaderTexts(waitScreenMessages.getDqTitle(), waitScreenMessages.getDqSubtitle());
            }
        }
    }

    /**
     * Panel height plus the distance slideOutCancelButton moves it.
     */
    public int getAnimationHeight() {
        return getHeight() + getResources().getDimensionPixelSize(R.dimen.empty_view_btn_height);
    }

    /**
     * Clears the pause from a card click and shows the current message. It does not repost ticks,
     * because timerHandler ticks keep running while paused.
     */
    public void resumeProgress() {
        retryState = BOOKING_STATE_IN_PROGRESS;
        isPaused = false;
        setCancelButtonState(true);
        refreshCurrentMessage();
        // The card is restored only if a card click hid it and book-any is enabled, expanding the
        // layout back to the measured height.
        if (bookAnyCard != null && bookAnyCard.getVisibility() == View.GONE && retryDetails != null
                && isBookAnyEnabled) {
            if (StringUtils.isNonEmpty(categoryName)) {
                cabIcon.setImageResource(CategoryUtils.getCategoryIcon(categoryName));
            }
            bookAnyCard.setVisibility(VISIBLE);
            animateHeight(retryLayout, collapsedHeight, expandedHeight, 400);
            bookAnyProgressBar.setVisibility(GONE);
        }
    }

    public void animateHeight(View view, int startHeight, int endHeight, int duration) {
        animateHeight(view, startHeight, endHeight, duration, null);
    }

    /**
     * A custom Animation sets the layout height on every frame, interpolating linearly between the
     * two heights under the shared decelerate interpolator.
     */
    public void animateHeight(final View view, final int startHeight, final int endHeight, int duration, Animation.AnimationListener listener) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
                // abs keeps the height non-negative when a caller passes negative values.
                view.getLayoutParams().height = Math.abs(newHeight);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // When growing, the start height is applied first so the view doesn't show at its current
        // size before the first frame.
        if (startHeight < endHeight) {
            view.getLayoutParams().height = startHeight;
            view.requestLayout();
        }
        a.setDuration(duration);
        a.setInterpolator(interpolator);
        if (listener != null) {
            a.setAnimationListener(listener);
        }
        view.startAnimation(a);
    }

    /**
     * Cancels every pending tick and reveal on both handlers. With clear, it also zeroes indexes
     * and totalDurationMillis, so the next bindRetryData takes the first-bind path.
     */
    public void resetState(boolean clear) {
        timerHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        if (clear) {
            isPaused = false;
            bookAnyProgressBar.setVisibility(GONE);
            progressBar.setProgressWithoutAnim(0);
            bookAnyProgressBar.setVisibility(GONE);
            retryState = BOOKING_STATE_NOT_STARTED;
            timerIndex = 0;
            messageIndex = 0;
            lastMessageDurationMilli = 0;
            totalDurationMillis = 0;
        }
    }


    /**
     * Switches the panel to a payment-retry state: it stops all progress, swaps the images,
     * collapses the cancel row, shows the spinner and finally resets the views.
     */
    public void showPaymentRetry(String message) {
        resetState(true);
        carImage.setImageResource(CategoryUtils.getCategoryIcon(categoryName));
        driverImage.setImageResource(R.drawable.ic_payments_purple);
        shimmerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        // On screen, the cancel row shrinks to zero height while the panel slides up by margin_6.
        // Off screen, both changes apply at once without animation.
        if (!isViewOffScreen(cancelActionView)) {
            animateHeight(cancelActionView, cancelActionView.getHeight(), 0, 200);
            animate().translationY(-getResources().getDimensionPixelSize(R.dimen.margin_6)).start();
        } else {
            cancelActionView.setVisibility(GONE);
            setTranslationY(-getResources().getDimensionPixelSize(R.dimen.margin_6));
        }
        setTexts(!StringUtils.isNonEmpty(message) ? getContext().getString(R.string.payment_dq_header) : message);
        bookAnyProgressBar.setVisibility(VISIBLE);
        // Collapsing uses the heights measured at reveal time. When it ends, resetViews clears
        // retryDetails, so a pending revealBookAnyCard does nothing afterwards.
        animateHeight(retryLayout, expandedHeight, collapsedHeight, 200, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelActionView.setVisibility(GONE);
                resetViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Crossfades from the shimmer placeholder to the retry layout. Once that fade ends, the card
     * is measured, faded in, slid up and the layout expanded.
     */
    public void revealBookAnyCard() {
        if (retryDetails != null) {
            bookAnyProgressBar.setVisibility(GONE);
            revealAnimation = new AlphaAnimation(0, 1);
            revealAnimation.setFillAfter(true);
            revealAnimation.setDuration(400);
            revealAnimation.setInterpolator(interpolator);
            revealAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This check runs after the 400 ms fade, since resetViews may have cleared the
                    // details or the flag may be off by then.
                    if (retryDetails == null || !isBookAnyEnabled || bookAnyCard == null) {
                        return;
                    }
                    AlphaAnimation cardReveal = new AlphaAnimation(0, 1);
                    cardReveal.setDuration(400);
                    cardReveal.setInterpolator(interpolator);
                    cardReveal.setFillAfter(true);
                    bookAnyCard.setVisibility(VISIBLE);
                    // The card is measured at the layout's width with unbounded height, so its
                    // full height is known before it has been laid out.
                    collapsedHeight = retryLayout.getHeight();
                    int widthSpec = MeasureSpec.makeMeasureSpec(retryLayout.getMeasuredWidth(), MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    bookAnyCard.measure(widthSpec, heightSpec);
                    int cardHeight = bookAnyCard.getMeasuredHeight();
                    // For example, a 300 px layout and a 200 px card give 500 px plus the
                    // margin_18 offset, which collapse and resume animations later reuse.
                    expandedHeight = collapsedHeight + cardHeight +
                            getResources().getDimensionPixelOffset(R.dimen.margin_18);

                    TranslateAnimation cardTranslate = new TranslateAnimation(0, 0, cardHeight, 0);
                    cardTranslate.setDuration(400);
                    // The slide starts 400 ms in, after the card's fade has run, and overshoots
                    // slightly at the end.
                    cardTranslate.setStartOffset(400);
                    cardTranslate.setInterpolator(new OvershootInterpolator(1.0f));
                    cardTranslate.setFillAfter(true);

                    AnimationSet set = new AnimationSet(false);
                    set.addAnimation(cardReveal);
                    set.addAnimation(cardTranslate);
                    bookAnyCard.startAnimation(set);
                    animateHeight(retryLayout, collapsedHeight, expandedHeight, 400);
                    trackBookAnyShown();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            AlphaAnimation progressHide = new AlphaAnimation(1, 0);
            progressHide.setFillAfter(true);
            progressHide.setInterpolator(interpolator);
            progressHide.setDuration(400);
            shimmerLayout.startAnimation(progressHide);

            // The layout takes the shimmer's current height, so it replaces the placeholder at the
            // same size.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) retryLayout.getLayoutParams();
            params.height = shimmerLayout.getHeight();
            if (!isBookAnyEnabled && bookAnyCard != null) {
                bookAnyCard.setVisibility(GONE);
            }
            retryLayout.setVisibility(VISIBLE);
            retryLayout.startAnimation(revealAnimation);
        }
    }

    public boolean isRevealAnimationEnded() {
        return revealAnimation != null && revealAnimation.hasEnded();
    }

    /** resetViews has run and no retry data was bound since. */
    public boolean areViewsReset() {
        return retryDetails == null && (retryLayout == null || retryLayout.getVisibility() == GONE);
    }

    /**
     * Hides and stops the retry views and drops the bound details. It leaves timerIndex and
     * messageIndex as they were, which only resetState(true) zeroes.
     */
    public void resetViews() {
        if (retryLayout != null) {
            retryLayout.setVisibility(GONE);
            retryLayout.clearAnimation();
        }
        if (bookAnyCard != null) {
            bookAnyCard.setVisibility(GONE);
            bookAnyCard.clearAnimation();
        }
        retryDetails = null;
        totalDurationMillis = 0;
        retryState = BOOKING_STATE_NOT_STARTED;
        shimmerLayout.clearAnimation();
    }

    public void addAnalyticsFields(Map<String, String> data) {
        String dqTime;
        if (progressBar.getProgress() != 0) {
            // Divides by 10000 against the 1,000,000 max, so 500,000 reports "50". A bar still at
            // 0 reports "NA".
            dqTime = String.valueOf(progressBar.getProgress() / 10000);
            data.put("dq_time", dqTime);
        } else {
            data.put("dq_time", "NA");
        }
        String position = null;
        // Position comes from the type of the last message shown. It is null, passed through
        // safeString, when no message has been shown yet.
        int currentMessageIndex = messageIndex - 1;
        if (waitMessages != null && currentMessageIndex >= 0 && currentMessageIndex < waitMessages.size() && (
                waitMessages.get(currentMessageIndex) != null)) {
            position = waitMessages.get(currentMessageIndex).getDqType();
        }
        data.put("position", com.lorvinor.customer.utils.StringUtils.safeString(position));
    }

}
