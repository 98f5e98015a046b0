/*
 * Wraps a text button and a loader in one frame so a caller can swap the label for a spinner while
 * work runs. Construction reads the button text and loader color from XML attributes, inflates the
 * layout into this view and binds both children. Every later setter goes through those two
 * references and does nothing if the layout lacks the matching child.
 */
package daltetia.olaone.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.LayoutRes;
import com.lorvinor.customer.res.StyleableRes;

import daltetia.loaders.OlaLoader;

public final class OneLoaderButton extends FrameLayout {

    /**
     * Null when the inflated layout has no view with IdRes.button; each method checks before use.
     */
    private AppCompatTextView button;
    private OlaLoader loader;

    public OneLoaderButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public OneLoaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public OneLoaderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The values are copied into locals and the array is recycled before inflating. Attributes
        // that are not given yield null text and color 0.
        TypedArray attributes = context.obtainStyledAttributes(attrs, 
                StyleableRes.LoaderButton);
        CharSequence buttonText = 
                attributes.getText(StyleableRes.LoaderButton_buttonText);
        int loaderColor = 
                attributes.getColor(StyleableRes.LoaderButton_loaderColor, 0);
        attributes.recycle();

        View view = LayoutInflater.from(context)
                .inflate(LayoutRes.one_loader_button, this);
        button = view.findViewById(IdRes.button);
        if (button != null) {
            button.setText(buttonText);
        }
        loader = view.findViewById(IdRes.progress_loader);
        if (loader != null) {
            loader.setLoaderColor(loaderColor);
        }
    }

    public final void setButtonStyle(int resId) {
        if (button != null) {
            TextViewCompat.setTextAppearance(button, resId);
        }
    }

    public final void setButtonBackground(int resId) {
        if (button != null) {
            // Replaces the whole background drawable, while setButtonStyle changes only the text
            // appearance.
            button.setBackgroundDrawable(getResources().getDrawable(resId));
        }
    }

    public final void setButtonText(String buttonText) {
        if (button != null) {
            button.setText(buttonText);
        }
    }

    public final void setLoaderColor(int color) {
        if (loader != null) {
            loader.setLoaderColor(color);
        }
    }

    public final void setLoading(boolean isLoading) {
        // Showing the loader empties the label. Turning loading off only hides the loader, so the
        // label stays empty until setButtonText is called again.
        if (isLoading) {
            if (button != null) {
                button.setText("");
            }
            if (loader != null) {
                loader.show();
            }
        } else {
            if (loader != null) {
                loader.hide();
            }
        }
    }

    public final void setClickListener(OnClickListener clickListener) {
        if (button != null) {
            button.setOnClickListener(clickListener);
        }
    }

    /**
     * Returns the inner text view rather than this frame; null if the layout lacked it.
     */
    public final View getView() {
        return button;
    }
}
