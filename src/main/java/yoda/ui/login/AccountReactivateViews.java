/*
 * Wraps the reactivation screen's header text, body text and placeholder image behind three
 * setters, so callers never look the views up themselves. The views are resolved once in the
 * constructor from the activity's current content view, so the activity must have set its layout
 * before creating this object.
 */
package yoda.ui.login;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.AccountReactivateActivity;

public class AccountReactivateViews {
    private AccountReactivateActivity activity;

    private AppCompatTextView headerView;
    private AppCompatTextView bodyView;
    private AppCompatImageView placeholderView;

    public AccountReactivateViews(AccountReactivateActivity activity) {
        this.activity = activity;
        headerView = findView(R.id.header);
        bodyView = findView(R.id.text);
        placeholderView = findView(R.id.placeholder);
    }

    /**
     * The return type is inferred from the field being assigned, so no cast is written at the call
     * sites.
     */
    private <T extends View> T findView(int viewId) {
        return activity.findViewById(viewId);
    }


    public void setBodyText(String bodyText) {
        bodyView.setText(bodyText);
    }


    public void setHeaderText(String headerText) {
        headerView.setText(headerText);
    }

    public void setPlaceholderImage(@DrawableRes int placeholderResId) {
        placeholderView.setImageResource(placeholderResId);
    }
}
