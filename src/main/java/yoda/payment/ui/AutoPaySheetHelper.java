package yoda.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

import org.parceler.Parcels;

import olacore.payment.autopay.AutoPaySheetListener;
import yoda.payment.model.InstrumentAttributes;

/**
 * The autopay (standing instruction) sheet offered before a card payment: what autopay is, the
 * card it would be set up on, a consent box and the two choices, continue with autopay or pay
 * this once. The choices go to the listener; the host shows the view in its bottom sheet.
 */
public class AutoPaySheetHelper {

    private final Activity activity;
    private final AutoPaySheetListener listener;
    private InstrumentAttributes attributes;

    public AutoPaySheetHelper(Activity activity, AutoPaySheetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The card the sheet is about: the InstrumentAttributes under "inst_attr". */
    public void bindArguments(Bundle arguments) {
        attributes = arguments != null && arguments.containsKey("inst_attr")
                ? (InstrumentAttributes) Parcels.unwrap(arguments.getParcelable("inst_attr")) : null;
    }

    /** A new sheet view for the card last bound. */
    public View createSheetView() {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(R.string.auto_pay_text);
        sheet.addView(title);

        TextView subtitle = new TextView(activity);
        String card = attributes != null ? attributes.title : null;
        subtitle.setText(TextUtils.isEmpty(card) ? activity.getString(R.string.auto_pay_sub_text)
                : activity.getString(R.string.auto_pay_sub_text) + "\n" + card);
        sheet.addView(subtitle);

        CheckBox consent = new CheckBox(activity);
        consent.setText(R.string.auto_pay_toggle_subheader);
        consent.setOnCheckedChangeListener((buttonView, isChecked) -> listener.onConsentChanged(isChecked));
        sheet.addView(consent);

        Button proceed = new Button(activity);
        proceed.setText(R.string.continue_text);
        proceed.setOnClickListener(v -> listener.onAutoPayContinue());
        sheet.addView(proceed);

        Button payOnce = new Button(activity);
        payOnce.setText(R.string.pay_now);
        payOnce.setOnClickListener(v -> listener.onSkipAndPay());
        sheet.addView(payOnce);
        return sheet;
    }
}
