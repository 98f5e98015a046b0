/*
 * Base for the booking call-to-action panel, with two modes chosen by CtaType. BOOK binds a book
 * button plus payment text, icons and a payment click area, while REVIEW binds only a review
 * button. Subclasses build the layout in initLayout, then call bindViews and setParentView. The
 * shared setters here fill the bound views, while coupon display and payment visibility go to the
 * abstract updateCoupon and setPaymentVisible. Views absent in the current mode stay null, so
 * their setters do nothing.
 */
package daltetia.olaone.confirmation;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.res.ColorRes;
import com.lorvinor.customer.res.DrawableRes;
import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.PluralsRes;
import com.lorvinor.customer.res.StringRes;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import com.squareup.phrase.Phrase;

public abstract class OneBaseBookingCta {

    private AppCompatImageView paymentIcon;
    private AppCompatImageView lowBalanceIcon;
    private AppCompatTextView paymentText;
    private AppCompatTextView bookButton;
    private AppCompatTextView reviewButton;
    private View container;
    protected View parentView;
    private View paymentClickView;
    private boolean ready;
    private final Context context;
    /**
     * Set by bindPayment and compared by isDifferentSubtitle; null until the first bindPayment.
     */
    private String subtitle;
    /**
     * The last count passed to setCouponState, kept so showSetupPayment can redraw the coupon line
     * with it.
     */
    private int couponCount;
    /**
     * Placeholder key that receives the coupon count in the plural coupon text.
     */
    private final String countKey;
    private CtaType ctaType;

    public abstract void setActionListener(ActionListener actionListener);

    public abstract void updateCoupon(String str, String str2, boolean z);

    public abstract void setPaymentVisible(boolean z);

    protected abstract void initLayout();

    /**
     * Must run after the layout exists. container is bound in both modes, and isContainerVisible
     * and setContainerVisible throw if it was never set. In BOOK mode the button label starts as
     * the book string.
     */
    protected final void bindViews(View view) {
        View findViewById = view.findViewById(IdRes.container);
        this.container = findViewById;
        if (isBookType()) {
            this.paymentIcon = view.findViewById(IdRes.img_payment);
            this.lowBalanceIcon = view.findViewById(IdRes.img_low_balance);
            this.paymentText = view.findViewById(IdRes.tv_payment);
            this.bookButton = view.findViewById(IdRes.btn_book);
            this.paymentClickView = view.findViewById(IdRes.view_payment_click);
            String string = this.context.getString(StringRes.book);
            setCtaText(string);
            return;
        }
        this.reviewButton = view.findViewById(IdRes.review_booking_btn);
    }

    protected final Context getContext() {
        return this.context;
    }

    public final CtaType getCtaType() {
        return this.ctaType;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final View getParentView() {
        View view = this.parentView;
        if (view != null) {
            return view;
        }
        // This getter never returns null. An unset parentView ends in an exception, either inside
        // Intrinsics.throwUninitializedPropertyAccessException or at throw null.
        Intrinsics.throwUninitializedPropertyAccessException("parentView");
        throw null;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final boolean isContainerVisible() {
        View view = this.container;
        if (view != null) {
            // 0 is View.VISIBLE, so GONE and INVISIBLE both count as hidden.
            return view.getVisibility() == 0;
        }
        Intrinsics.throwUninitializedPropertyAccessException("container");
        throw null;
    }

    protected final void setParentView(View view) {
        this.parentView = view;
    }

    public final void setContainerVisible(boolean z) {
        View view = this.container;
        if (view != null) {
            // 8 is View.GONE, so hiding also gives up the container's layout space.
            view.setVisibility(z ? 0 : 8);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("container");
            throw null;
        }
    }

    public final void setCtaText(String str) {
        TextView textView = this.bookButton;
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setBookEnabled(boolean z) {
        TextView textView = this.bookButton;
        if (textView != null) {
            textView.setEnabled(z);
        }
    }

    protected final void setReady(boolean z) {
        this.ready = z;
    }

    /**
     * A null or blank code shows the default apply text. With a count above zero it shows the
     * plural text with the count filled in; for example, 3 picks the plural form for 3 and puts 3
     * at the count key. In both cases updateCoupon gets no code and false. A non-blank code gets
     * the applied text and true.
     */
    public final void setCouponState(String str, int i) {
        String quantityString;
        this.couponCount = i;
        if (str == null || StringsKt.isBlank(str)) {
            String string = this.context.getString(StringRes.apply_coupon_default_cta);
            // A count of 0 or less keeps the default text.
            if (i > 0) {
                quantityString = this.context
                        .getResources()
                        .getQuantityString(PluralsRes.booking_panel_coupons_text, i);
                Phrase formatter = Phrase.from(quantityString);
                formatter.put(this.countKey, i);
                String charSequence = formatter.format().toString();
                string = charSequence;
            }
            updateCoupon(null, string, false);
            return;
        }
        String string2 = this.context.getString(StringRes.coupon_applied);
        updateCoupon(str, string2, true);
    }

    private static final void onBookClick(BookClickListener bookClickListener, View view) {
        if (bookClickListener != null) {
            bookClickListener.onClick();
        }
    }

    public final void setBookClickListener(BookClickListener bookClickListener) {
        TextView textView = this.bookButton;
        if (textView != null) {
            // Each call replaces the button's listener. The lambda holds the given listener, so a
            // null listener yields a handler that ignores clicks.
            textView.setOnClickListener(view -> onBookClick(bookClickListener, view));
        }
    }

    private static final void onReviewClick(ReviewClickListener reviewClickListener, View view) {
        if (reviewClickListener != null) {
            reviewClickListener.onClick();
        }
    }

    public final void setReviewClickListener(ReviewClickListener reviewClickListener) {
        TextView textView = this.reviewButton;
        if (textView != null) {
            textView.setOnClickListener(view -> onReviewClick(reviewClickListener, view));
        }
    }

    /**
     * Switches to the setup prompt and icon, then reruns setCouponState with no code and the
     * stored count. Any applied-coupon text is therefore replaced by the default or count text.
     */
    public final void showSetupPayment() {
        String string = this.context.getString(StringRes.setup_rearch);
        setPaymentFallback(string, DrawableRes.icr_setup_payment);
        setCouponState(null, this.couponCount);
    }

    public final void setPaymentFallback(String str, int i) {
        // Payment visibility is switched off through the subclass before the text and icon are
        // replaced.
        setPaymentVisible(false);
        TextView textView = this.paymentText;
        if (textView != null) {
            textView.setText(str);
        }
        AppCompatImageView appCompatImageView = this.paymentIcon;
        if (appCompatImageView != null) {
            appCompatImageView.setImageResource(i);
        }
    }

    private static final void onPaymentViewClick(PaymentClickListener paymentClickListener, View view) {
        if (paymentClickListener != null) {
            paymentClickListener.onClick();
        }
    }

    private static final void onPaymentTextClick(PaymentClickListener paymentClickListener, View view) {
        if (paymentClickListener != null) {
            paymentClickListener.onClick();
        }
    }

    /**
     * The same listener is attached to both the click area and the payment text, so either one
     * triggers it.
     */
    public final void setPaymentClickListener(PaymentClickListener paymentClickListener) {
        View view = this.paymentClickView;
        if (view != null) {
            view.setOnClickListener(clicked -> onPaymentViewClick(paymentClickListener, clicked));
        }
        TextView textView = this.paymentText;
        if (textView != null) {
            textView.setOnClickListener(clicked -> onPaymentTextClick(paymentClickListener, clicked));
        }
    }

    /**
     * Stores sub for isDifferentSubtitle and sets the payment label, colored over its whole length
     * when highlight is true. It then calls setPaymentVisible(true), forces the text visible, sets
     * the icon, and shows or hides the low-balance icon.
     */
    public final void bindPayment(String paymentType, String sub, int iconRes, boolean highlight, boolean showLowBalance) {
        this.subtitle = sub;
        if (highlight) {
            // This path reads paymentType.length(), so paymentType must be non-null when highlight
            // is true.
            SpannableString spannableString = new SpannableString(paymentType);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, ColorRes.dk_red)), 0, paymentType.length(), 0);
            TextView textView = this.paymentText;
            if (textView != null) {
                textView.setText(spannableString);
            }
        } else {
            TextView textView2 = this.paymentText;
            if (textView2 != null) {
                textView2.setText(paymentType);
            }
        }
        setPaymentVisible(true);
        TextView textView3 = this.paymentText;
        if (textView3 != null) {
            textView3.setVisibility(View.VISIBLE);
        }
        AppCompatImageView appCompatImageView = this.paymentIcon;
        if (appCompatImageView != null) {
            appCompatImageView.setImageResource(iconRes);
        }
        ImageView imageView = this.lowBalanceIcon;
        if (showLowBalance) {
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        } else if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    public final boolean isDifferentSubtitle(String sub) {
        String str = this.subtitle;
        // False when no subtitle is stored. Otherwise the comparison ignores case, so a stored
        // "Wallet" against "wallet" gives false and against "Card" gives true.
        return str != null && !StringsKt.equals(str, sub, true);
    }

    public final boolean isBookType() {
        return CtaType.BOOK == this.ctaType;
    }

    public interface ActionListener {
        void onClick();
    }

    public interface BookClickListener {
        void onClick();
    }

    public interface OptionalListener {
        void onClick();
    }

    public interface PaymentClickListener {
        void onClick();
    }

    public interface ReviewClickListener {
        void onClick();
    }

    public enum CtaType {
        REVIEW,
        BOOK
    }

    /**
     * initLayout is called from this constructor, before any subclass field initializers run.
     * context, ctaType and countKey are assigned first so initLayout can use them.
     */
    public OneBaseBookingCta(Context context, CtaType ctaType) {
        this.context = context;
        this.ctaType = ctaType;
        this.countKey = "count";
        initLayout();
    }
}
