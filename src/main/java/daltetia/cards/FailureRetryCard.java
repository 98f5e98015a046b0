/*
 * Shows a failure message with a retry button in a custom ConstraintLayout. Both constructors
 * inflate the layout into this view. setUiModel fills the two texts, and setClickListener routes
 * button clicks to an OnRetryListener.
 */
package daltetia.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public class FailureRetryCard extends ConstraintLayout {

    private AppCompatTextView titleText, buttonText;

    /**
     * Delegates with defStyleAttr 0 so setup lives in one constructor.
     */
    public FailureRetryCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    private void initViews(Context context) {
        // Inflated with this as root, so the title and button views become children of the card
        // itself.
        View view = View.inflate(context, LayoutIds.failureRetryCard, this);

        titleText = (AppCompatTextView) view.findViewById(ViewIds.title);
        buttonText = (AppCompatTextView)
                view.findViewById(ViewIds.retryButton);

    }

    private void setButtonText(String text) {
        buttonText.setText(text);
    }

    private void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Each call replaces the button's listener; a null listener still installs one, which then
     * does nothing on click.
     */
    public void setClickListener(OnRetryListener listener) {
        buttonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onRetry();
                }
            }
        });
    }

    /**
     * A null model leaves both texts unchanged.
     */
    public void setUiModel(UiModel model) {
        if (model != null) {
            setTitle(model.title);
            setButtonText(model.buttonText);
        }
    }

    public FailureRetryCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

    }

    public static class UiModel {

        public String title, buttonText;
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
