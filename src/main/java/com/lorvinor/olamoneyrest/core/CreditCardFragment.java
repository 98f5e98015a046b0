/*
 * Builds a plain vertical form in code for a new card: number, expiry, CVV, a save-card checkbox
 * and a status line. getCard checks the typed values and turns them into a Card, or returns null.
 * The host calls onBillGenerated and onBillFailed to update the status line.
 */
package com.lorvinor.olamoneyrest.core;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.Card;

import java.util.Calendar;

/**
 * The load-and-pay tab for a new card: number, expiry (MM/YY), CVV and whether to save the card.
 */
public class CreditCardFragment extends Fragment {

    private EditText numberField, expiryField, cvvField;
    private CheckBox saveCard;
    private TextView billStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout file is inflated. The fields exist only after this method has run.
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        numberField = field(view, R.string.inapp_card_number_hint);
        expiryField = field(view, R.string.inapp_expiry_hint);
        cvvField = field(view, R.string.enter_cvv);
        saveCard = new CheckBox(getContext());
        saveCard.setText(R.string.save_card);
        view.addView(saveCard);
        billStatus = new TextView(getContext());
        view.addView(billStatus);
        return view;
    }

    private EditText field(LinearLayout parent, int hint) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        // The expiry field gets the date-and-time input class, and every other field gets the
        // number class.
        field.setInputType(hint == R.string.inapp_expiry_hint ? InputType.TYPE_CLASS_DATETIME : InputType.TYPE_CLASS_NUMBER);
        parent.addView(field);
        return field;
    }

    /** The card typed in, or null while its number (Luhn), expiry (not past) or CVV is not valid. */
    public Card getCard() {
        // Before onCreateView has run, the fields are null, so no card can be read.
        if (numberField == null) {
            return null;
        }
        // All whitespace is removed, so "4111 1111 1111 1111" is checked as sixteen digits.
        String number = numberField.getText().toString().replaceAll("\\s", "");
        String[] expiry = expiryField.getText().toString().trim().split("/");
        String cvv = cvvField.getText().toString().trim();
        // The number must be 12 to 19 digits and pass Luhn. The CVV must be 3 or 4 digits. The
        // expiry must be M/YY or MM/YY with a month from 1 to 12.
        if (!number.matches("\\d{12,19}") || !luhn(number) || !cvv.matches("\\d{3,4}") || expiry.length != 2
                || !expiry[0].matches("0?[1-9]|1[0-2]") || !expiry[1].matches("\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(expiry[0]);
        int year = 2000 + Integer.parseInt(expiry[1]);
        Calendar now = Calendar.getInstance();
        // Both sides count months from year zero. For example, 03/25 gives 2025*12+3 = 24303. In
        // March 2025, Calendar.MONTH is 2, so the right side is also 24303, and the current month
        // still passes.
        if (year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return null;
        }
        // The month is zero-padded to two digits and the year is written in full, so 3/25 becomes
        // "03" and "2025".
        Card card = new Card(number, String.format("%02d", month), String.valueOf(year), "", cvv);
        card.canStore = saveCard.isChecked();
        return card;
    }

    /**
     * Walks the digits from the right and doubles every second one, subtracting 9 when the result
     * passes 9. For example, "79927398713" sums to 70, which divides by 10, so it passes.
     */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean isSaveCardChecked() {
        // Returns false before the view exists.
        return saveCard != null && saveCard.isChecked();
    }

    /** The bill for the amount is ready: the card can be paid. */
    public void onBillGenerated() {
        if (billStatus != null) {
            billStatus.setText("");
        }
    }

    /** No bill could be made: the payment makes its own when the user pays. */
    public void onBillFailed() {
        if (billStatus != null) {
            billStatus.setText(R.string.something_went_wrong);
        }
    }
}
