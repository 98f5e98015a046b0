/*
 * Mutable state for one instrument row, shared by the row view holder, which rewrites ctaText on
 * each bind, and InstrumentPaymentView, which routes on instrumentType and reads ctaText and
 * paymentParams for its CTA.
 */
package daltetia.payment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class InstrumentUiModel {
    /**
     * Matched after uppercasing when the payment view routes; the label lookup uses instrumentKey
     * instead, matched case-sensitively.
     */
    public String instrumentType;
    public String iconUrl;
    public int iconResId;
    public String iconAltText;
    public String heading;
    public String accountLabel;
    public boolean isDefault;
    public String cardHint;
    public long lastUsedTime;
    public String subtitle;
    public String footnote;
    // Shown in place of the heading on a non-default UPI row that also has a footnote.
    public String alternateHeading;
    public SpannableStringBuilder titleText;
    public String instrumentKey;

    public Bundle options;
    /**
     * Defaults to true; false makes bindIcon draw the icon at alpha 40 of 255.
     */
    public boolean isVisible = true;
    public boolean isEnabled;
    public String errorText;

    /**
     * A value of zero makes InstrumentViewHolder show the bottom divider and hide the middle one.
     */
    public int status;
    public String ctaText;
    public int displayOrder;
    public MutableLiveData<String> textLiveData = new MutableLiveData<>();
    public Bitmap iconBitmap;
    public PaymentParams paymentParams;
    public boolean isVerified;
    public String helperText;
    public boolean isSelectable;
    /**
     * Boxed, so null is a third state besides true and false.
     */
    public Boolean isChecked = null;

    public Bundle extras;
    public boolean isExpired;
    public String actionUrl;
    public int rank;

    // Templated Fields
    public TemplateContainer primaryTemplate;
    public TemplateContainer secondaryTemplate;

    public static class TemplateContainer{
        public String label;
        public String hint;
        public String title;
        public String footer;
        public List<String> items;
        public String body;
    }
}
