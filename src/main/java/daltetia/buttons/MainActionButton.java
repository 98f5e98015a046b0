/*
 * Styles a button at construction with a fixed background, text appearance and equal top and
 * bottom padding from one dimension, with zero left and right padding. This runs after the
 * superclass reads XML attributes, so these values replace any the layout set.
 */
package daltetia.buttons;

public class MainActionButton extends androidx.appcompat.widget.AppCompatButton {

    public MainActionButton(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    private void applyStyle() {
        setBackgroundDrawable(getResources().getDrawable(com.lorvinor.customer.daltetia.DrawableRes.mainActionButtonBackground));
        setTextAppearance(getContext(), com.lorvinor.customer.daltetia.DesignStyles.mainActionButtonText);

        setPadding(0, getResources().getDimensionPixelSize(com.lorvinor.customer.daltetia.Dimens.mainActionButtonPadding), 0,
                getResources().getDimensionPixelSize(com.lorvinor.customer.daltetia.Dimens.mainActionButtonPadding));
    }
}
