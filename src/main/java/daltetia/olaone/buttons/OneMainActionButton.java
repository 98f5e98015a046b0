/*
 * A button that sets its own look. Whichever constructor runs, it then overwrites the background,
 * text appearance and vertical padding with fixed resources, so XML values for these three
 * properties are replaced.
 */
package daltetia.olaone.buttons;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lorvinor.customer.res.DimenRes;
import com.lorvinor.customer.res.DrawableRes;
import com.lorvinor.customer.res.StyleRes;

import androidx.appcompat.content.res.AppCompatResources;

public final class OneMainActionButton extends AppCompatButton {

    public OneMainActionButton(Context context) {
        super(context);
        applyStyle();
    }

    public OneMainActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public OneMainActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void applyStyle() {
        setBackground(AppCompatResources.getDrawable(getContext(), DrawableRes.one_bg_main_action_button_rect));
        // setTextAppearance without a Context exists only from API 23 (M); older devices need the
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextAppearance(StyleRes.one_button_medium_16_black);
        } else {
            setTextAppearance(getContext(), StyleRes.one_button_medium_16_black);
        }

        // Horizontal padding is set to zero and top and bottom get the same dimension, so any
        // padding given in XML is discarded.
        setPadding(
                0,
                getResources().getDimensionPixelSize(DimenRes.dk_margin_13),
                0,
                getResources().getDimensionPixelSize(DimenRes.dk_margin_13)
        );
    }
}
