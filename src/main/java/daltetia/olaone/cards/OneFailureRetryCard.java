/*
 * A card that shows a title and a retry action, filled from a UiModel and wired to a
 * RetryListener. The layout is inflated into the card once at construction. The title and action
 * text can only be changed through setUiModel, and clicks on the action view are forwarded to the
 * listener.
 */
package daltetia.olaone.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.LayoutRes;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OneFailureRetryCard extends ConstraintLayout {
    
    private AppCompatTextView titleView;
    private AppCompatTextView actionView;
    
    // Default-argument constructor: bit 2 drops attrs, bit 4 drops defStyleAttr.
    public OneFailureRetryCard(Context context, AttributeSet attrs, int defStyleAttr, int i, DefaultConstructorMarker gVar) {
        this(context, (i & 2) != 0 ? null : attrs, (i & 4) != 0 ? 0 : defStyleAttr);
    }

    public OneFailureRetryCard(Context context) {
        // 6 is 2|4, so the default-argument constructor uses null attrs and 0 for defStyleAttr.
        // The two-argument form passes 4 and keeps its attrs.
        this(context, null, 0, 6, null);
    }

    public OneFailureRetryCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public OneFailureRetryCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = ViewGroup.inflate(context, LayoutRes.one_failure_black_retry_card, this);
        titleView = root.findViewById(IdRes.title);
        actionView = root.findViewById(IdRes.click);
    }

    private void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void setButtonText(String buttonText) {
        if (actionView != null) {
            actionView.setText(buttonText);
        }
    }

    /**
     * Each call replaces the previous click listener. A null listener still installs a handler,
     * which then does nothing on click.
     */
    public void setClickListener(RetryListener listener) {
        if (actionView != null) {
            actionView.setOnClickListener(view -> onActionClick(listener, view));
        }
    }

    public void setUiModel(UiModel uiModel) {
        // A null model leaves the current texts in place; null fields inside a model are passed
        // straight to setText.
        if (uiModel != null) {
            setTitle(uiModel.title);
            setButtonText(uiModel.buttonText);
        }
    }

    private static final void onActionClick(RetryListener listener, View view) {
        if (listener != null) {
            listener.onRetry();
        }
    }

    public interface RetryListener {
        void onRetry();
    }

    public static final class UiModel {
        public String buttonText;
        public String title;
    }
}
