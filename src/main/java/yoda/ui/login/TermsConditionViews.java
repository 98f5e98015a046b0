/*
 * Holds the consent screen's header, body, placeholder image and two CTA buttons, found under a
 * given root view, and exposes setters so the fragment never touches the views directly. It also
 * stores the consent choice as a plain flag that the fragment sets on each click and reads back
 * through isConsentChecked.
 */
package yoda.ui.login;

import android.graphics.Paint;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

import daltetia.utils.AccessibilityKt;

import quanolor.clicklistener.DebounceClickListener;

public class TermsConditionViews {
    private final AppCompatTextView headerView;
    private final AppCompatTextView bodyView;
    private final AppCompatTextView negativeButton;
    private final AppCompatImageView placeholderView;
    private final AppCompatButton positiveButton;
    /**
     * Starts false and is tied to no view; only setConsentChecked changes it.
     */
    private boolean consentChecked;

    private View v;

    public TermsConditionViews(View view) {
        v = view;
        positiveButton = findView(R.id.cta_positive_btn);
        headerView = findView(R.id.header);
        bodyView = findView(R.id.text);
        negativeButton = findView(R.id.cta_negative_btn);
        placeholderView = findView(R.id.placeholder);
        AccessibilityKt.setAppCompatTextViewHeading(headerView);
    }

    /**
     * Searches only under the root view passed to the constructor.
     */
    private <T extends View> T findView(int viewId) {
        return v.findViewById(viewId);
    }

    public boolean isConsentChecked() {
        return consentChecked;
    }

    public void setNegativeClickListener(DebounceClickListener clickListener) {
        negativeButton.setOnClickListener(clickListener);
    }

    public void setNegativeText(String negativeText) {
        // ORs in the underline flag, keeping any paint flags already set, so repeated calls leave
        // the flags unchanged.
        negativeButton.setPaintFlags(negativeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        negativeButton.setText(negativeText);
    }

    public void setPositiveClickListener(DebounceClickListener clickListener) {
        positiveButton.setOnClickListener(clickListener);
    }

    public void setPositiveText(String positiveText) {
        positiveButton.setText(positiveText);
    }

    public void setHeaderText(String headerText) {
        headerView.setText(headerText);
    }

    public void setPlaceholderImage(@DrawableRes int placeholderResId) {
        placeholderView.setImageResource(placeholderResId);
    }

    public void setConsentChecked(boolean consentChecked) {
        this.consentChecked = consentChecked;
    }

    public void setBodyText(String bodyText) {
        bodyView.setText(bodyText);
    }
}
