/*
 * A button built from a text label and an OlaLoader, inflated as children of this FrameLayout. The
 * label text and the loader colour come from XML attributes at construction. Clicks, background,
 * text style and text all go to the inner text view, which getView returns. setLoading swaps the
 * label for the loader.
 */
package daltetia.buttons;

import daltetia.loaders.OlaLoader;

public class LoaderButton extends android.widget.FrameLayout {

    private androidx.appcompat.widget.AppCompatTextView textView;
    private OlaLoader loader;

    public LoaderButton(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(android.content.Context context, android.util.AttributeSet attrs) {
        // Both attributes are read before recycle(), which returns the TypedArray to the pool. A
        // missing colour attribute gives 0, a fully transparent colour.
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, com.lorvinor.customer.daltetia.Styleable.loaderButton);
        CharSequence text = a.getText(com.lorvinor.customer.daltetia.Styleable.loaderButtonText);
        int color = a.getColor(com.lorvinor.customer.daltetia.Styleable.loaderButtonLoaderColor, 0);
        a.recycle();

        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);

        // Passing this as the root attaches the layout's views directly to the FrameLayout, so
        // lookups on the returned view find its children.
        android.view.View view = inflater.inflate(com.lorvinor.customer.daltetia.LayoutIds.loaderButton, this);
        textView = view.findViewById(com.lorvinor.customer.daltetia.ViewIds.loaderButtonText);
        textView.setText(text);
        loader = view.findViewById(com.lorvinor.customer.daltetia.ViewIds.loaderButtonLoader);
        loader.setLoaderColor(color);
    }

    public android.view.View getView() {
        return textView;
    }

    public void setLoading(boolean loading) {
        if (loading) {
            // Loading clears the label, and hide() does not restore it, so callers must call
            // setButtonText after loading ends to show text again.
            textView.setText("");
            loader.show();
            loader.setContentDescription("Loading");
        } else {
            loader.hide();
        }
    }

    public void setClickListener(android.view.View.OnClickListener callback) {
        // The listener goes on the inner text view, not the frame, so taps outside the label area
        // are not reported.
        textView.setOnClickListener(callback);
    }

    public void setButtonBackground(@androidx.annotation.DrawableRes int background) {
        textView.setBackgroundDrawable(getResources().getDrawable(background));
    }

    public void setButtonStyle(@androidx.annotation.StyleRes int styleResId) {
        textView.setTextAppearance(textView.getContext(), styleResId);
    }

    public void setButtonText(String btnText) {
        textView.setText(btnText);
    }

    public void setTextColor(@androidx.annotation.ColorInt int color) {
        textView.setTextColor(color);
    }

    public void setLoaderColor(@androidx.annotation.ColorInt int color) {
        loader.setLoaderColor(color);
    }
}
