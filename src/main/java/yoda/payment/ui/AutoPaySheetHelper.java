package yoda.payment.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.customer.R;

import org.parceler.Parcels;

import olacore.payment.autopay.AutoPaySheetListener;
import yoda.payment.model.InstrumentAttributes;

/**
 * Builds the autopay (standing instruction) sheet offered before a card payment: the card it is
 * for, a consent box and the two ways on (continue with autopay, or skip and pay once). The
 * choices go to the AutoPaySheetListener. The sheet part, R.id.auto_pay_sheet, sits in a
 * CoordinatorLayout with a BottomSheetBehavior so the host can expand it.
 */
public class AutoPaySheetHelper {

    private final Context context;
    private final AutoPaySheetListener listener;
    private InstrumentAttributes attributes;

    public AutoPaySheetHelper(Context context, AutoPaySheetListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Takes the card the sheet is for, wrapped under "inst_attr". */
    public void bindArguments(Bundle data) {
        if (data != null && data.containsKey("inst_attr")) {
            attributes = Parcels.unwrap(data.getParcelable("inst_attr"));
        }
    }

    public View createSheetView() {
        CoordinatorLayout root = new CoordinatorLayout(context);
        ConstraintLayout sheet = new ConstraintLayout(context);
        sheet.setId(R.id.auto_pay_sheet);
        CoordinatorLayout.LayoutParams sheetParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetParams.setBehavior(new BottomSheetBehavior<>());
        root.addView(sheet, sheetParams);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        sheet.addView(content, new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(R.string.auto_pay_text);
        content.addView(title);

        TextView subText = new TextView(context);
        if (attributes != null && attributes.compactLabel != null) {
            subText.setText(attributes.compactLabel);
        } else {
            subText.setText(R.string.auto_pay_sub_text);
        }
        content.addView(subText);

        CheckBox consent = new CheckBox(context);
        consent.setText(R.string.auto_pay_toggle_subheader);
        consent.setChecked(attributes != null && Boolean.TRUE.equals(attributes.siConsent));
        consent.setOnCheckedChangeListener((button, isChecked) -> listener.onConsentChanged(isChecked));
        content.addView(consent);

        Button continueButton = new Button(context);
        continueButton.setText(R.string.continue_text);
        continueButton.setOnClickListener(v -> listener.onAutoPayContinue());
        content.addView(continueButton);

        Button skipButton = new Button(context);
        skipButton.setText(R.string.auto_pay_skip_and_pay);
        skipButton.setOnClickListener(v -> listener.onSkipAndPay());
        content.addView(skipButton);
        return root;
    }
}
