/*
 * A ProgressBar whose indeterminate drawable is a ThreeDotsDrawable made from a color and stroke
 * width read from XML, and which calls an optional DrawingCallback after every draw. The callback
 * is dropped on detach, so it has to be set again after the view is reattached.
 */
package daltetia.loaders;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.daltetia.ColorRes;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.Styleable;

public class OverlayProgressBar extends ProgressBar {
    public interface DrawingCallback {
        void onProgressDrawn();
    }
    private ThreeDotsDrawable greyDrawable;
    private DrawingCallback drawingCallback;

    public OverlayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGreyProgressBar(attrs);
    }

    private void setGreyProgressBar(AttributeSet attrs) {
        TypedArray tiedArray = getContext().obtainStyledAttributes(attrs, Styleable.overlayProgressBar);
        // Color and stroke width fall back to the defaultLoaderColor and
        // overlayProgressStrokeWidth resources when the attributes are absent.
        int loaderColor = tiedArray.getColor(Styleable.overlayProgressBarColor, ContextCompat.getColor(getContext(), ColorRes.defaultLoaderColor));
        float strokeWidth = tiedArray.getDimension(Styleable.overlayProgressBarStrokeWidth, getResources().getDimensionPixelSize(Dimens.overlayProgressStrokeWidth));
        tiedArray.recycle();

        greyDrawable = new ThreeDotsDrawable(strokeWidth, loaderColor);
        setIndeterminateDrawable(greyDrawable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the callback here stops the view from holding it after leaving the window.
        drawingCallback = null;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the superclass has drawn, on every draw pass.
        if (drawingCallback != null) {
            drawingCallback.onProgressDrawn();
        }
    }

    public void setDrawingCallback(DrawingCallback drawingCallback) {
        this.drawingCallback = drawingCallback;
    }
}
