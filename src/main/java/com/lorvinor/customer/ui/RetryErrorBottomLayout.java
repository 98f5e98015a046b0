/*
 * Shows a booking-failure card with a header icon, a title, a subtitle and a set of retry buttons
 * built from a RetryErrorData, and routes their clicks to a RetryActionListener while sending
 * analytics events. The host calls setErrorScreenClickListener and setErrorData before the user
 * can click. setErrorData rebuilds both containers through createButtonView: the first button goes
 * in the primary container and the rest in the secondary one, which can be swiped up and down.
 * Clicks pass through the DebounceClickListener gate into deBounceOnClick, which picks an action
 * from the view id and, for the shared card button, from its Integer tag. During a book-and-notify
 * request the buttons are disabled until showRetryFailure enables them again.
 */
package com.lorvinor.customer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.confirmation.model.RetryErrorData;
import com.lorvinor.customer.intro.SelectIntroActivity;
import com.lorvinor.customer.model.BookAnyCabData;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.model.fare.BookAnyFareInfo;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.SwipeTouchListener;
import com.lorvinor.customer.utils.CategoryUtils;

import java.util.ArrayList;
import java.util.HashMap;

import yoda.analytics.Analytics;
import quanolor.clicklistener.DebounceClickListener;
import com.squareup.phrase.Phrase;

import yoda.booking.model.ButtonDetails;
import yoda.utils.StringUtils;
import quanolor.utils.SafeGetter;

/**
 * Implements DebounceClickListener so that repeated taps on the retry buttons are filtered before
 * deBounceOnClick runs.
 */
public class RetryErrorBottomLayout extends LinearLayout
                                    implements DebounceClickListener {

    /**
     * The primary container holds only the view of the first retry button, and the secondary
     * container holds the views of all later buttons.
     */
    private LinearLayout primaryContainer, secondaryContainer;
    private Context context;
    /**
     * Several click paths call this listener without a null check, so it must be set before any
     * button can be tapped.
     */
    private BookingConfirmDialog.RetryActionListener errorScreenClickListener;
    /**
     * Set by setErrorData and read by every click handler and by getConnectParams, so those calls
     * need setErrorData to have run first.
     */
    private RetryErrorData errorData;
    private ImageView headerImage;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private TextView actionCtaTextView;
    private LayoutInflater layoutInflater;
    /**
     * The book-any price from the last type-3 button that was built, reported later as
     * "price_shown" when that button is clicked.
     */
    private String price;
    /**
     * The button of the first retry button and the button of the last secondary one built; both
     * are re-enabled or disabled in setEnableViews.
     */
    private View primaryButtonView, secondaryButtonView;
    /**
     * Every secondary button, kept so setEnableViews reaches all of them and not only the last
     * one; setErrorData clears it.
     */
    private final ArrayList<View> secondaryButtonViews = new ArrayList<>();
    /**
     * The type-6 button, kept so its label can be swapped while a request is pending and restored
     * by showRetryFailure.
     */
    private TextView bookNotifyButton;
    /**
     * Share of the secondary container's height used for the swipe offsets and for
     * getAnimationHeight.
     */
    private double heightRatio = 0.6;
    /**
     * The type-6 button's label, kept so showRetryFailure can put it back after the pending text.
     */
    private String buttonText;

    public RetryErrorBottomLayout(Context context) {
        this(context, null);
    }

    public RetryErrorBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RetryErrorBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.context = context;
        // With attachToRoot true, inflate returns this layout, so the lookups below search the
        // views just added to it.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.retry_error_layout, RetryErrorBottomLayout.this, true);
            headerImage = (ImageView) view.findViewById(R.id.card_header_image);
            titleTextView = (TextView) view.findViewById(R.id.error_title_text_view);
            subTitleTextView = (TextView) view.findViewById(R.id.error_sub_title_text_view);
            actionCtaTextView = (TextView) view.findViewById(R.id.error_action_cta_text);
            // The fallback action text is the only button wired here; the other buttons get their
            // click listener when createButtonView builds them.
            actionCtaTextView.setOnClickListener(this);
            primaryContainer = (LinearLayout) view.findViewById(R.id.primary_container);
            secondaryContainer = (LinearLayout) view.findViewById(R.id.secondary_container);
        }
    }

    /**
     * Each call replaces the touch listener on the whole layout, so the last call decides how
     * swipes behave.
     */
    private void setSwipeListener() {
        setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onSwipeDown(View v) {
                super.onSwipeDown(v);
                // Swiping down slides the card down by getSlideOffset(false), which is heightRatio
                // of the secondary container's height, over 200 ms.
                v.animate().translationY(getSlideOffset(false)).setDuration(200).start();
            }

            @Override
            public void onSwipeUp(View v) {
                super.onSwipeUp(v);
                // Swiping up moves the card to the negative offset from getSlideOffset(true), back
                // above its resting place.
                v.animate().translationY(getSlideOffset(true)).setDuration(200).start();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return super.onTouch(v, event);
            }
        });
    }

    /**
     * Reports the parent category when it is non-empty and the category id otherwise; with no
     * errorData the event is sent with an empty map.
     */
    private void trackChooseAnotherRide() {
        HashMap<String, String> map = new HashMap<>();
        if (errorData != null) {
            map.put("category",
                    com.lorvinor.customer.utils.StringUtils.safeString(StringUtils.isNotEmpty(errorData.getParentCategoryId()) ? errorData.getParentCategoryId()
                            : errorData.getCategoryId()));
        }
        Analytics.trackEvent("choose_another_ride_clicked", map);
    }

    private void trackTryAgain() {
        HashMap<String, String> map = new HashMap<>();
        if (errorData != null) {
            map.put("category",
                    com.lorvinor.customer.utils.StringUtils.safeString(StringUtils.isNotEmpty(errorData.getParentCategoryId()) ? errorData.getParentCategoryId()
                            : errorData.getCategoryId()));
        }
        Analytics.trackEvent("try_again_clicked", map);
    }

    /**
     * Each button view that exists is toggled; views that were never built stay null and are
     * skipped.
     */
    private void setEnableViews(boolean enabled) {
        if (primaryButtonView != null) {
            primaryButtonView.setEnabled(enabled);
        }
        if (secondaryButtonView != null) {
            secondaryButtonView.setEnabled(enabled);
        }
        for (View buttonView : secondaryButtonViews) {
            buttonView.setEnabled(enabled);
        }
        if (actionCtaTextView != null) {
            actionCtaTextView.setEnabled(enabled);
        }
    }

    @Override
    public void deBounceOnClick(View v) {
        // Dispatches on the id of the clicked view; the shared book-any card layout reuses one id,
        // so its Integer tag chooses among types 3, 6 and 7.
        switch (v.getId()) {
            case R.id.try_again: {
                onTryAgainClicked();
                break;
            }
            case R.id.choose_another_ride:
            case R.id.error_action_cta_text: {
                // The fallback action text and the choose-another-ride button run the same
                // auto-retry path and send the same event.
                errorScreenClickListener.onAutoRetry();
                trackChooseAnotherRide();
                break;
            }
            case R.id.cross_sell_action_text_view: {
                if (errorScreenClickListener != null) {
                    errorScreenClickListener.onCrossSellClicked();
                }
                break;
            }
            case R.id.bottom_card_action_text_view: {
                // Opens SelectIntroActivity with "select_landing" set to "retry", then tells the
                // listener the screen is dismissed.
                Intent intent = new Intent(getContext(), SelectIntroActivity.class);
                intent.putExtra("select_landing", "retry");
                getContext().startActivity(intent);
                if (errorScreenClickListener != null) {
                    errorScreenClickListener.onDismissed();
                }
                break;
            }
            case R.id.dq_card_book_any: {
                // When the error data carries a Bundle it is filled in directly, and a new one is
                // made only when it has none.
                Bundle bundle = errorData.getBundle();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // the tag holds the type of the retry button that was clicked
                if (v.getTag() instanceof Integer) {
                    switch ((int) v.getTag()) {
                        // Asks for a retry that accepts any of the book-any categories, then logs
                        // the click, including whether a price was shown on the card.
                        case 3: {
                            ArrayList<String> list = errorData.getBookAnyCabData().mCategoryList;
                            bundle.putBoolean("book_any", true);
                            bundle.putStringArrayList("book_any_categories", list);
                            errorScreenClickListener.onRetry(errorData.getRequestType(), bundle);
                            HashMap<String, String> map = getConnectParams();
                            map.put("price_shown", StringUtils.isNotEmpty(price) ? "Yes" : "No");
                            map.put("dq_id", com.lorvinor.customer.utils.StringUtils.safeString(errorData.getDqId()));
                            map.put("showbook_any_perc", com.lorvinor.customer.utils.StringUtils.safeString(errorData.getBookAnyPercentage()));
                            map.put("bookany_notify_v2flow", errorData.getIsBookAnyV2FLow() ? "yes" : "no");
                            map.put("source", "stockout");
                            Analytics.trackEvent("book_any_cab_clicked", map);
                            break;
                        }
                        // Shows the pending label and disables every button so the request cannot
                        // be sent twice; showRetryFailure undoes both when the request fails.
                        case 6: {
                            if (bookNotifyButton != null) {
                                bookNotifyButton.setText(R.string.book_notify_intermediate_string);
                            }
                            setEnableViews(false);
                            bundle.putBoolean("book_and_notify", true);
                            errorScreenClickListener.onRetry(errorData.getRequestType(), bundle);
                            break;
                        }
                        // Type 7 uses the book-any card layout but acts like the plain try-again
                        // button.
                        case 7: {
                            onTryAgainClicked();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Adds the "try_again" flag to the request bundle, asks the listener to retry with the error's
     * request type, then logs the click.
     */
    private void onTryAgainClicked() {
        Bundle bundle = errorData.getBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("try_again", true);
        errorScreenClickListener.onRetry(errorData.getRequestType(), bundle);
        trackTryAgain();
    }

    /**
     * For example, with a secondary height of 400 px, a heightRatio of 0.6 and margin_12 at 12 px,
     * the expanded offset is 400 × 0.6 = 240, and the collapsed offset is -(400 × 0.4 − 30) =
     * -130.
     */
    public float getSlideOffset(boolean collapsed) {
        if (collapsed) {
            float offset = getResources().getDimension(R.dimen.margin_12) * 2.5f;
            return -(float) (secondaryContainer.getHeight() * (1 - heightRatio) - offset);
        } else {
            return (float) (secondaryContainer.getHeight() * heightRatio);
        }
    }

    /**
     * Measures with the parent's current width as an exact width and an unspecified height, so the
     * layout must already have a parent that has been laid out.
     */
    public int getTotalMeasuredHeight() {
        measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    public int getAnimationHeight() {
        // The count falls back to 0 when errorData or its button list is missing; only with two or
        // more buttons is there a secondary container to animate.
        int size = SafeGetter.get(() -> errorData.getRetryButtonList().size()).orElse(0);
        if (size > 1) {
            // For example, a measured secondary height of 400 px with a ratio of 0.6 returns 240.
            secondaryContainer.measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return (int) (secondaryContainer.getMeasuredHeight() * heightRatio);
        }
        return 0;
    }

    public void setErrorData(RetryErrorData errorData) {
        this.errorData = errorData;
        // The header icon always follows the category id, even when the title and subtitle are
        // hidden.
        headerImage.setImageResource(CategoryUtils.getCategoryIcon(errorData.getCategoryId()));
        if (StringUtils.isNotEmpty(errorData.getTitle())) {
            titleTextView.setText(errorData.getTitle());
            titleTextView.setVisibility(VISIBLE);
        } else {
            titleTextView.setVisibility(GONE);
        }
        if (StringUtils.isNotEmpty(errorData.getSubTitle())) {
            subTitleTextView.setText(errorData.getSubTitle());
            subTitleTextView.setVisibility(VISIBLE);
            ((MarginLayoutParams) subTitleTextView.getLayoutParams()).bottomMargin =
                    getResources().getDimensionPixelOffset(R.dimen.margin_12);
        } else {
            subTitleTextView.setVisibility(GONE);
        }
        // Hides and empties both containers and clears the list of secondary buttons, so calling
        // this again replaces the earlier buttons rather than adding to them.
        actionCtaTextView.setVisibility(GONE);
        secondaryContainer.setVisibility(GONE);
        primaryContainer.setVisibility(GONE);
        primaryContainer.removeAllViews();
        secondaryContainer.removeAllViews();
        secondaryButtonViews.clear();
        ArrayList<RetryButton> retryButtons = errorData.getRetryButtonList();
        if (retryButtons != null && !retryButtons.isEmpty()) {
            // A null view from createButtonView is skipped, but the index still counts, so the
            // first button goes to the primary container only if its own view could be built.
            for (int i = 0; i < retryButtons.size(); i++) {
                View view = createButtonView(retryButtons.get(i), i == 0);
                if (view == null) {
                    continue;
                }
                if (i == 0) {
                    primaryContainer.addView(view);
                    primaryContainer.setVisibility(VISIBLE);
                } else {
                    ((MarginLayoutParams) findViewById(R.id.secondary_card_container).getLayoutParams()).bottomMargin =
                            getResources().getDimensionPixelOffset(R.dimen.margin_18);
                    secondaryContainer.addView(view);
                    secondaryContainer.setVisibility(VISIBLE);
                    setSwipeListener();
                }
            }
        } else if (StringUtils.isNotEmpty(errorData.getButtonText())) {
            actionCtaTextView.setVisibility(VISIBLE);
            actionCtaTextView.setText(errorData.getButtonText());
        }
    }

    /**
     * Returns null for a null button, an unknown type, or type 3 without book-any data. It also
     * records btnView, and every secondary one, for setEnableViews.
     */
    private View createButtonView(RetryButton retryButton, boolean isPrimary) {
        View view = null;
        TextView btnView = null;
        TextView textView;
        if (retryButton != null) {
            // The button type number picks the layout: 1 is try again, 2 is choose another ride, 3
            // is book any, 4 is cross-sell, 5 is the select card, and 6 and 7 use the book-any
            // card layout.
            switch (retryButton.getMButtonType()) {
                case 3: {
                    BookAnyCabData bookAnyCabData = errorData.getBookAnyCabData();
                    BookAnyFareInfo mBookAnyFareInfo = new BookAnyFareInfo();
                    if (bookAnyCabData == null) {
                        break;
                    }
                    view = createBookAnyView(isPrimary);
                    TextView primaryTextView = (TextView) view.findViewById(R.id.dq_card_title);
                    textView = (TextView) view.findViewById(R.id.dq_card_book_any);
                    TextView subTextView = (TextView) view.findViewById(R.id.dq_card_sub_title);
                    textView.setOnClickListener(this);
                    textView.setText(retryButton.getMButtonText());
                    primaryTextView.setText(bookAnyCabData.title);
                    // Cleared first so a price from an earlier type-3 button does not carry over.
                    price = null;
                    ArrayList<String> categoryList = bookAnyCabData.mCategoryList;
                    if (categoryList != null && !categoryList.isEmpty()) {
                        // Only a non-empty category list tags the button with 3; without the tag,
                        // deBounceOnClick skips the inner switch and the click does nothing.
                        textView.setTag(3);
                        // The fare info gives the price and, for analytics, its source and any
                        // failure reason; with no category list the default BookAnyFareInfo is
                        // used instead.
                        mBookAnyFareInfo = com.lorvinor.customer.utils.StringUtils.getBookAnyFareInfo(bookAnyCabData.mCategoryList,
                                context);
                        price = mBookAnyFareInfo.price;
                        if (StringUtils.isNotEmpty(price)) {
                            // When a price is known, the title becomes the book_any_price_range
                            // text built from the original title and the price.
                            Phrase formatte = Phrase.from(context.getString(R.string.book_any_price_range));
                            formatte.put("arg_one", primaryTextView.getText().toString());
                            formatte.put("arg_two", price);
                            primaryTextView.setText(formatte.format());
                        } else {
                            primaryTextView.setText(primaryTextView.getText().toString());
                        }
                    }
                    // The subtitle joins the category text and any secondary text with no
                    // separator, but it is shown only when the category text itself is non-empty.
                    StringBuilder stringBuilder = new StringBuilder(com.lorvinor.customer.utils.StringUtils.safeString(bookAnyCabData.mCategoryText));
                    if (StringUtils.isNotEmpty(bookAnyCabData.mSecondaryText)) {
                        stringBuilder.append(bookAnyCabData.mSecondaryText);
                    }
                    subTextView.setText(stringBuilder);
                    if (StringUtils.isNotEmpty(bookAnyCabData.mCategoryText)) {
                        subTextView.setVisibility(VISIBLE);
                    } else {
                        subTextView.setVisibility(GONE);
                    }
                    // The shown event records whether the card is in the primary ("1") or the
                    // secondary ("2") slot and whether secondary coupon text exists.
                    HashMap<String, String> map = getConnectParams();
                    map.put("Button_position",
                            isPrimary ? "1" : "2");
                    map.put("Coupon_text_shown",
                            bookAnyCabData.mSecondaryText != null ? "true" : "false");
                    map.put("price_shown", StringUtils.isNotEmpty(price) ? "Yes" : "No");
                    map.put("fare", com.lorvinor.customer.utils.StringUtils.safeString(mBookAnyFareInfo.priceSource));
                    map.put("reason", com.lorvinor.customer.utils.StringUtils.safeString(mBookAnyFareInfo.failureReason));
                    map.put("dq_id", com.lorvinor.customer.utils.StringUtils.safeString(errorData.getDqId()));
                    map.put("showbook_any_perc", com.lorvinor.customer.utils.StringUtils.safeString(errorData.getBookAnyPercentage()));
                    map.put("bookany_notify_v2flow", errorData.getIsBookAnyV2FLow() ? "yes" : "no");
                    map.put("source", "stockout");
                    Analytics.trackEvent("book_any_cab_shown", map);
                    btnView = textView;
                    break;
                }
                case 1: {
                    // Inflated with no parent, so the container's addView in setErrorData decides
                    // its layout params.
                    view = layoutInflater.inflate(R.layout.try_again, null, false);
                    btnView = (TextView) view.findViewById(R.id.try_again);
                    btnView.setOnClickListener(this);
                    btnView.setText(retryButton.getMButtonText());
                    trackButtonShown("try_again_shown");
                    break;
                }
                case 2: {
                    view = layoutInflater.inflate(R.layout.choose_another_ride, null, false);
                    btnView = (TextView) view.findViewById(R.id.choose_another_ride);
                    btnView.setOnClickListener(this);
                    btnView.setText(retryButton.getMButtonText());
                    trackButtonShown("choose_another_ride_shown");
                    break;
                }
                case 4: {
                    view = layoutInflater.inflate(R.layout.cross_sell_layout, null, false);
                    btnView = (TextView) view.findViewById(R.id.cross_sell_action_text_view);
                    btnView.setOnClickListener(this);
                    btnView.setText(retryButton.getMButtonText());
                    break;
                }
                case 6: {
                    ButtonDetails data = errorData.getBookNotifyData();
                    View mNotifyView = createBookAnyView(isPrimary);
                    TextView titleTv = mNotifyView.findViewById(R.id.dq_card_title);
                    bookNotifyButton = mNotifyView.findViewById(R.id.dq_card_book_any);
                    TextView subTextView = mNotifyView.findViewById(R.id.dq_card_sub_title);
                    // SafeGetter falls back to the default string resources when the notify data
                    // is missing.
                    titleTv.setText(SafeGetter.get(() -> data.btnTitle)
                            .orElse(context.getString(R.string.book_notify_title)));
                    subTextView.setText(SafeGetter.get(() -> data.btnSubText)
                            .orElse(context.getString(R.string.book_notify_sub_title)));
                    // Holds the label before any click replaces it with the pending text.
                    buttonText = retryButton.getMButtonText();
                    bookNotifyButton.setText(buttonText);
                    bookNotifyButton.setTag(6);
                    bookNotifyButton.setOnClickListener(this);
                    btnView = bookNotifyButton;
                    view = mNotifyView;
                    Analytics.trackEvent("book_and_notify_shown", getConnectParams());
                    break;
                }
                case 7: {
                    // Fills the same card layout as type 6 from the try-again-new-flow details,
                    // with the same default strings when they are missing.
                    ButtonDetails data = errorData.getTryAgainNewFlow();
                    View mNotifyView = createBookAnyView(isPrimary);
                    TextView titleTv = mNotifyView.findViewById(R.id.dq_card_title);
                    TextView subTextView = mNotifyView.findViewById(R.id.dq_card_sub_title);
                    textView = mNotifyView.findViewById(R.id.dq_card_book_any);
                    titleTv.setText(SafeGetter.get(() -> data.btnTitle)
                            .orElse(context.getString(R.string.book_notify_title)));
                    subTextView.setText(SafeGetter.get(() -> data.btnSubText)
                            .orElse(context.getString(R.string.book_notify_sub_title)));
                    textView.setText(retryButton.getMButtonText());
                    textView.setTag(7);
                    textView.setOnClickListener(this);
                    view = mNotifyView;
                    btnView = textView;
                    break;
                }
                case 5: {
                    // The select card keeps the layout's own title and subtitle unless the error
                    // data has join-select text; the subtitle is replaced only when both texts are
                    // present.
                    view = layoutInflater.inflate(R.layout.select_layout, null, false);
                    TextView titleTv = view.findViewById(R.id.bottom_card_title_text_view);
                    TextView subTextView = view.findViewById(R.id.bottom_card_sub_title_text_view);
                    TextView selectButton = view.findViewById(R.id.bottom_card_action_text_view);
                    selectButton.setText(retryButton.getMButtonText());
                    selectButton.setOnClickListener(this);
                    if (StringUtils.isNotEmpty(errorData.getJoinSelectText())) {
                        titleTv.setText(errorData.getJoinSelectText());
                        if (StringUtils.isNotEmpty(errorData.getJoinSelectSubText())) {
                            subTextView.setText(errorData.getJoinSelectSubText());
                        }
                    }
                    btnView = selectButton;
                    break;
                }
                default:
                    break;
            }
            // The button view is stored even when it is null, so the primary or secondary
            // reference ends up as the last one built for that slot.
            if (isPrimary) {
                primaryButtonView = btnView;
            } else {
                secondaryButtonView = btnView;
                if (btnView != null) {
                    secondaryButtonViews.add(btnView);
                }
            }
        }
        return view;
    }

    /**
     * Gives the view the card_border background and wraps it in a CardView with elevation margin_2
     * and corner radius margin_4; compat padding keeps the shadow inside the card's bounds on
     * older platforms.
     */
    public CardView wrapInCard(View view) {
        view.setBackgroundResource(R.drawable.card_border);
        int elevation = getResources().getDimensionPixelOffset(R.dimen.margin_2);
        CardView cardView = new CardView(getContext());
        cardView.setCardElevation(elevation);
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_background));
        cardView.setRadius(getResources().getDimensionPixelOffset(R.dimen.margin_4));
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);
        cardView.addView(view);
        return cardView;
    }

    /**
     * Only the primary slot gets the card wrapper; a secondary book-any view goes into the
     * secondary container bare.
     */
    public View createBookAnyView(boolean isPrimary) {
        View outer = layoutInflater.inflate(R.layout.dq_book_any_layout, null, false);
        return isPrimary ? wrapInCard(outer) : outer;
    }

    /**
     * Called by the host when a book-and-notify request fails: it restores the type-6 label,
     * enables every button again and shows a long toast.
     */
    public void showRetryFailure() {
        if (bookNotifyButton != null) {
            bookNotifyButton.setText(buttonText);
        }
        setEnableViews(true);
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.request_failed_please_retry), Toast.LENGTH_LONG).show();
        }
    }

    private void trackButtonShown(String event) {
        Analytics.trackEvent(event, getConnectParams());
    }

    /**
     * Builds the base analytics map from the category id, adding "sub_category" only when it is
     * non-empty; it needs errorData to be set.
     */
    public HashMap<String, String> getConnectParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("category", errorData.getCategoryId());
        String subCategoryId = errorData.getSubCategoryId();
        if (StringUtils.isNotEmpty(subCategoryId)) {
            map.put("sub_category", subCategoryId);
        }
        return map;
    }

    public void setErrorScreenClickListener(BookingConfirmDialog.RetryActionListener errorScreenClickListener) {
        this.errorScreenClickListener = errorScreenClickListener;
    }

    /**
     * Clicks arrive through onClick and the listeners' shared gate, and the action itself runs in
     * deBounceOnClick.
     */
    @Override
    public void lifeCycleOnClick(View v) {
        // Delegates to the interface's default behaviour.
        DebounceClickListener.super.lifeCycleOnClick(v);
    }

    @Override
    public void onClick(View v) {
        // Runs the interface's default click handling, which leads into deBounceOnClick for every
        // button wired to this view.
        DebounceClickListener.super.onClick(v);
    }

}
