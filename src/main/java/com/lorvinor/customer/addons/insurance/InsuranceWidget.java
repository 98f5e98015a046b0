package com.lorvinor.customer.addons.insurance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.model.insurance.ConsentActionSheetData;

/**
 * The ride insurance consent sheet of the booking panel: what the add-on gives, its terms, and
 * the choice to opt in or out. The choice goes to the listener (which sends the consent); a failed
 * send shows the failure text with a retry of the same choice.
 */
public class InsuranceWidget {

    /** Told of the user's consent choice and of the sheet's action once the choice is made. */
    public interface Listener {
        void onTipChanged(int packageId, boolean isChecked);

        void onSheetAction(String actionType);
    }

    private static final String ACTION_INSURANCE = "insurance";

    private final Context context;
    private final ConsentActionSheetData consentData;
    private final String categoryId;
    private final Listener listener;

    private LinearLayout contentView;
    private TextView titleText;
    private TextView benefitsText;
    private TextView consentText;
    private TextView termsText;
    private TextView failureText;
    private Button acceptButton;
    private Button ignoreButton;
    private boolean retryShown;
    private boolean lastChoice;

    public InsuranceWidget(Context context, ConsentActionSheetData consentData, String categoryId, Listener listener) {
        this.context = context;
        this.consentData = consentData;
        this.categoryId = categoryId;
        this.listener = listener;
        this.lastChoice = consentData != null && consentData.defaultOptIn;
    }

    /** Builds the sheet's views and fills them from the consent data. */
    public void bind() {
        if (contentView == null) {
            contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            contentView.setPadding(padding, padding, padding, padding);
            titleText = addText();
            benefitsText = addText();
            consentText = addText();
            termsText = addText();
            failureText = addText();
            acceptButton = new Button(context);
            ignoreButton = new Button(context);
            contentView.addView(acceptButton);
            contentView.addView(ignoreButton);
            acceptButton.setOnClickListener(v -> onChoice(retryShown ? lastChoice : true));
            ignoreButton.setOnClickListener(v -> onChoice(false));
            termsText.setOnClickListener(v -> openTerms());
        }
        refresh();
    }

    /** The sheet's view (null before bind). */
    public View getContentView() {
        return contentView;
    }

    /** Shows (or hides) the failure text, the accept button then retrying the last choice. */
    public void showRetry(boolean show) {
        retryShown = show;
    }

    /** Fills the views again from the consent data and the retry state. */
    public void refresh() {
        if (contentView == null || consentData == null) {
            return;
        }
        setText(titleText, consentData.title);
        setText(benefitsText, consentData.benefitsText);
        setText(consentText, consentData.consentText);
        setText(termsText, !TextUtils.isEmpty(consentData.termsUrlCta) ? consentData.termsUrlCta : consentData.termsText);
        setText(failureText, retryShown ? consentData.failureText : null);
        String accept = !TextUtils.isEmpty(consentData.optInCtaText) ? consentData.optInCtaText : consentData.acceptText;
        String ignore = !TextUtils.isEmpty(consentData.optOutCtaText) ? consentData.optOutCtaText : consentData.ignoreText;
        acceptButton.setText(accept);
        acceptButton.setVisibility(TextUtils.isEmpty(accept) ? View.GONE : View.VISIBLE);
        ignoreButton.setText(ignore);
        ignoreButton.setVisibility(retryShown || TextUtils.isEmpty(ignore) ? View.GONE : View.VISIBLE);
    }

    private void onChoice(boolean accepted) {
        lastChoice = accepted;
        retryShown = false;
        refresh();
        if (listener != null && consentData != null) {
            listener.onTipChanged((int) consentData.packageId, accepted);
            listener.onSheetAction(ACTION_INSURANCE);
        }
    }

    private void openTerms() {
        if (consentData == null || TextUtils.isEmpty(consentData.termsUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(consentData.termsUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
            // no browser to show the terms
        }
    }

    private TextView addText() {
        TextView textView = new TextView(context);
        contentView.addView(textView);
        return textView;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
