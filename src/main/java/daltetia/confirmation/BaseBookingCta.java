/*
 * Drives the booking call-to-action: a subclass inflates its layout in initViews and passes it to
 * bindViews, after which the shared setters update the payment row, coupon line and buttons. The
 * mode chosen at construction decides which views get bound: book mode binds the payment icons,
 * payment text, click area and book button, and review mode binds only the review button. Each
 * setter checks its view for null, so views the current mode lacks are skipped, while the
 * container is bound in both modes. Coupon count and payment subtitle carry over between calls,
 * and layout-specific showing and hiding is left to setPaymentVisible and showCta.
 */
package daltetia.confirmation;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;

import com.squareup.phrase.Phrase;

/**
 * Base booking cta class UI for dkit usage.
 */
public abstract class BaseBookingCta {

    /**
     * Bound in both modes and never null-checked, so isContainerVisible and setContainerVisible
     * need bindViews to have run first.
     */
    private View container;
    protected View parentView;
    private AppCompatImageView paymentIcon;
    private AppCompatImageView lowBalanceIcon;
    private AppCompatTextView paymentText;
    private AppCompatTextView bookButton;
    private AppCompatTextView reviewButton;
    private View paymentClickArea;
    private final Context context;
    /**
     * Last subtitle passed to showPayment; it stays null until then, which makes
     * isCtaSubtitleDifferent report false.
     */
    private String ctaSubtitle;
    private CtaType ctaType;
    private boolean loading;
    /**
     * Kept from the last applyCoupon call so showSetupPrompt can rebuild the coupon line with the
     * same count.
     */
    private int couponCount;
    /**
     * Placeholder key that Phrase fills in the plural coupon text, so every plural form must
     * contain it, as Phrase rejects keys its pattern lacks.
     */
    private final String countKey = "count";

    public enum CtaType {
        REVIEW,
        BOOK
    }

    public BaseBookingCta(final Context context, final CtaType ctaType) {
        this.context = context;
        this.ctaType = ctaType;

        // initViews runs here, before any subclass field initializers, so a subclass must not rely
        // on its own fields inside it.
        initViews();
    }

    protected abstract void initViews();

    /**
     * Expects the layout inflated by initViews; ids missing from it come back null, and the
     * guarded setters then skip those views. Book mode also labels the book button straight away.
     */
    protected final void bindViews(View view) {
        container = view.findViewById(R.id.container);
        if (isBookType()) {
            paymentIcon = view.findViewById(R.id.img_payment);
            lowBalanceIcon = view.findViewById(R.id.img_low_balance);
            paymentText = view.findViewById(R.id.tv_payment);
            bookButton = view.findViewById(R.id.btn_book);
            paymentClickArea = view.findViewById(R.id.view_payment_click);
            String ctaText = context.getString(R.string.book);
            setCtaText(ctaText);
        } else {
            reviewButton = view.findViewById(R.id.review_booking_btn);
        }
    }

    protected final Context getContext() {
        return context;
    }

    public final CtaType getCtaType() {
        return ctaType;
    }

    public final String getCtaSubtitle() {
        return ctaSubtitle;
    }

    public final View getParentView() {
        return parentView;
    }

    public final boolean isLoading() {
        return loading;
    }

    public final boolean isContainerVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    public final void showSetupPrompt() {
        String promptedText = context.getString(R.string.setup_rearch);
        showPaymentOption(promptedText, R.drawable.icr_setup_payment);
        // A null code resets the coupon line to its unapplied state while reusing the previously
        // stored count.
        applyCoupon(null, couponCount);
    }

    protected final void setParentView(final View parentView) {
        this.parentView = parentView;
    }

    /**
     * Update ui for applied coupon offers.
     *
     * @param couponCode  couponCode
     * @param couponCount couponCount
     */
    public final void applyCoupon(String couponCode, int couponCount) {
        this.couponCount = couponCount;
        // Whitespace-only codes count as no coupon, e.g. "  " trims to empty and falls through to
        // the default text.
        if (couponCode != null && !couponCode.trim().isEmpty()) {
            String subText = context.getString(R.string.coupon_applied);
            showCta(couponCode, subText, true);
        } else {
            String subText = context.getString(R.string.apply_coupon_default_cta);
            // Example: with a count of 3 the plural resource picks its form for 3 and Phrase
            // replaces the count placeholder with 3; a count of 0 or below keeps the default text.
            if (couponCount > 0) {
                String pluralText = context.getResources().getQuantityString(R.plurals.booking_panel_coupons_text, couponCount);
                Phrase formatter = Phrase.from(pluralText);
                formatter.put(countKey, couponCount);
                subText = formatter.format().toString();
            }
            showCta(null, subText, false);
        }
    }

    public final void setBookEnabled(boolean enabled) {
        if (bookButton != null) {
            bookButton.setEnabled(enabled);
        }
    }

    public abstract void setActionListener(final ActionListener actionListener);

    /**
     * Show payment option.
     *
     * @param title        title
     * @param subText      subText
     * @param iconResource iconResource
     * @param isDisabled   isDisabled
     * @param isLowBalance isLowBalance
     */
    public final void showPayment(final String title, final String subText, int iconResource, final boolean isDisabled, final boolean isLowBalance) {
        // Stored before any view work, so the subtitle is recorded even in review mode where the
        // payment views are null.
        this.ctaSubtitle = subText;
        if (isDisabled) {
            // A disabled method shows its whole title in red; title must be non-null here because
            // its length bounds the span.
            SpannableString spannableTitle = new SpannableString(title);
            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dk_red));
            spannableTitle.setSpan(fcs, 0, title.length(), 0);
            if (paymentText != null) {
                paymentText.setText(spannableTitle);
            }
        } else {
            if (paymentText != null) {
                paymentText.setText(title);
            }
        }
        // The subclass decides what visible means for its layout; the text is then made visible on
        // its own as well.
        setPaymentVisible(true);
        if (paymentText != null) {
            paymentText.setVisibility(View.VISIBLE);
        }
        if (paymentIcon != null) {
            paymentIcon.setImageResource(iconResource);
        }
        if (isLowBalance) {
            if (lowBalanceIcon != null) {
                lowBalanceIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (lowBalanceIcon != null) {
                lowBalanceIcon.setVisibility(View.GONE);
            }
        }
    }

    public abstract void setPaymentVisible(boolean visible);

    /**
     * Sets the CTA text for the button.
     */
    public final void setCtaText(String ctaText) {
        if (bookButton != null) {
            bookButton.setText(ctaText);
        }
    }

    public final void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Show CTA button.
     *
     * @param title        coupon title
     * @param subText      couponSubtext
     * @param isApplied    isApplied
     */
    public abstract void showCta(final String title, final String subText, boolean isApplied);

    public final void showPaymentOption(final String subText, int iconResource) {
        // Unlike showPayment, this hides the payment section through the subclass and leaves
        // ctaSubtitle and the low-balance icon untouched.
        setPaymentVisible(false);
        if (paymentText != null) {
            paymentText.setText(subText);
        }
        if (paymentIcon != null) {
            paymentIcon.setImageResource(iconResource);
        }
    }

    public final boolean isCtaSubtitleDifferent(String newSubTitle) {
        // Case-insensitive: stored "Cash" against "CASH" gives false. A null new subtitle against
        // a stored one gives true, and nothing stored gives false.
        return ctaSubtitle != null && !ctaSubtitle.equalsIgnoreCase(newSubTitle);
    }

    public final boolean isBookType() {
        return (CtaType.BOOK == ctaType);
    }

    /**
     * These helpers check the callback on each click, so registering null leaves a listener in
     * place that does nothing rather than clearing it.
     */
    private static final void onBookClick(BookClickListener l, View v) {
        if (l != null) {
            l.onClick();
        }
    }

    private static final void onReviewClick(ReviewClickListener l, View v) {
        if (l != null) {
            l.onClick();
        }
    }

    private static final void onPaymentAreaClick(PaymentClickListener l, View v) {
        if (l != null) {
            l.onClick();
        }
    }

    private static final void onPaymentTextClick(PaymentClickListener l, View v) {
        if (l != null) {
            l.onClick();
        }
    }

    public final void setBookClickListener(BookClickListener callback) {
        if (bookButton != null) {
            bookButton.setOnClickListener(v -> onBookClick(callback, v));
        }
    }

    public final void setReviewClickListener(ReviewClickListener callback) {
        if (reviewButton != null) {
            reviewButton.setOnClickListener(v -> onReviewClick(callback, v));
        }
    }

    /**
     * The click area and the text both forward to the same callback, so a tap on either has the
     * same effect.
     */
    public final void setPaymentClickListener(PaymentClickListener callback) {
        if (paymentClickArea != null) {
            paymentClickArea.setOnClickListener(v -> onPaymentAreaClick(callback, v));
        }
        if (paymentText != null) {
            paymentText.setOnClickListener(v -> onPaymentTextClick(callback, v));
        }
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface BookClickListener {
        void onClick();
    }

    public interface ReviewClickListener {
        void onClick();
    }

    public interface PaymentClickListener {
        void onClick();
    }

    public interface ActionListener {
        void onClick();
    }

    protected final void setLoading(final boolean loading) {
        this.loading = loading;
    }
}
