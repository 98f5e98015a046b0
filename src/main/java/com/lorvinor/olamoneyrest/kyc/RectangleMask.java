/*
 * Draws a dimmed capture overlay and crops captured photos to match it. onSizeChanged uses the
 * view size and the orientation mode to build a framed hole (mode 0 wide, mode 1 tall), or to size
 * an overlay drawable (mode 2), and sets textBoundary. onDraw paints that overlay and the caption
 * laid out by setMaskText. Because layoutText reads textBoundary and rotateAndCrop reads holeRect,
 * both rely on onSizeChanged having already run for the current mode. rotateAndCrop maps holeRect
 * from screen pixels into the EXIF-rotated photo to cut out the framed region.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.lorvinor.olamoneyrest.CommonResourceIds;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.ResourceIdTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class RectangleMask extends View{

    /**
     * Mode 1, the tall frame, is the default set in init; 0 is the wide frame, and 2 selects the
     * drawable overlay and adds 180 degrees in rotateAndCrop.
     */
    private int orientation;
    /**
     * Full display width in pixels rather than the view's width; it sets the caption width and the
     * crop window in rotateAndCrop.
     */
    private final float screenWidth;

    private final float screenHeight;

    private Drawable overlayDrawable;

    public RectangleMask(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    private RectF holeRect;
    private Paint maskPaint;
    private float cornerRadius;
    private RectF frameRect;
    private String text;
    private float textTop;
    private StaticLayout textLayout;
    private float textLeft;
    private float textBoundary;
    private PorterDuffXfermode clearXfermode;
    private float density;
    /**
     * Centres every caption line within the given width; the resulting height decides where the
     * caption starts.
     */
    private StaticLayout buildLayout (String text,TextPaint paint, int width){
        return  StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
    }
    Typeface typeface;
    private void init(Context context){
        typeface = ResourcesCompat.getFont(context,CommonResourceIds.appFont);
        density = context.getResources().getDisplayMetrics().density;
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        orientation = 1;
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // A software layer makes the CLEAR xfermode in onDraw erase to transparent pixels, so the
        // hole shows what lies beneath this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Lays out once, at a width that matches the left offset, so the caption's last line ends on
     * textBoundary.
     */
    private void layoutText(int left,int right){
        TextPaint p = new TextPaint();
        p.setColor(Color.WHITE);
        p.setTextSize(getResources().getDimension(DimenRes.maskTextSize));
        // When left lies past textBoundary, the caption starts smallSpacing to the right of right;
        // otherwise it starts at the fixed maskTextMargin.
        if(left > textBoundary)
        textLeft = (float) right + getResources().getDimension(DimenRes.smallSpacing);
        else
         textLeft = (int)getResources().getDimension(DimenRes.maskTextMargin);
        // Equal margins on both sides: on a 1080 px screen with textLeft 48, the layout is 984 px
        // wide.
        int width = (int) screenWidth - 2*((int) textLeft);
        textLayout = buildLayout(text,p,width);
        // Setting the top to the boundary minus the layout height puts the caption's bottom edge
        // on textBoundary.
        textTop = textBoundary - textLayout.getHeight();
    }

    public Bitmap rotateAndCrop(byte[] data){
        int rotate = 0;
        try {
            // If reading EXIF throws IOException, rotate stays 0 and the photo is used as decoded.
            ExifInterface exifInterface = new ExifInterface(new ByteArrayInputStream(data));
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Any other value, including the normal default, leaves rotate at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This orientation is the view's mode field, because the EXIF variable only exists inside
        // the try block; in mode 2 an EXIF rotation of 90 becomes 270.
        if(orientation == 2) {
            rotate = rotate + 180;
        }
        Bitmap bm = BitmapFactory.decodeByteArray(data,0,data.length);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

        // Ratios between screen coordinates and the rotated image
        float cropWindowWidth = screenWidth;
        float cropWindowHeight = screenHeight;
        // Screen pixels per image pixel: a 1080 px screen over a 3240 px wide image gives 1/3, so
        // a hole left edge of 48 maps to x 144.
        float widthRatio = cropWindowWidth/rotated.getWidth();
        float heightRatio = cropWindowHeight/rotated.getHeight();
        if(orientation == 2){
           // Mode 2 keeps the full image width and a top strip as tall as this view, converted to
           // image pixels.
           return Bitmap.createBitmap(rotated,0,0,rotated.getWidth(),(int)(getHeight()/heightRatio));
        }else {
           // Keep only the part of the image inside the mask hole
           return Bitmap.createBitmap(rotated, (int) (holeRect.left / widthRatio), (int) (holeRect.top / heightRatio), (int) ((holeRect.right - holeRect.left) / widthRatio), (int) ((holeRect.bottom - holeRect.top) / heightRatio));
        }
    }

    public void setMaskText(String text, int left,int right){
        this.text = text;
        layoutText(left,right);
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(orientation == 2){
            overlayDrawable.draw(canvas);
        }else {
            // Dim the view, draw the frame, then clear the hole inside it
            canvas.drawARGB(128, 0, 0, 0);
            // The previous draw left the paint on CLEAR, so it is reset before the white frame is
            // painted.
            maskPaint.setXfermode(null);
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, maskPaint);
            maskPaint.setXfermode(clearXfermode);
            // The hole is inset 1 dp inside the frame, so clearing it leaves a thin white border
            // over the dimmed background.
            canvas.drawRoundRect(holeRect, cornerRadius, cornerRadius, maskPaint);
        }
        if(textLayout != null){
            // The translate is not undone; it is the last drawing step, so nothing else is shifted
            // by it.
            canvas.translate(textLeft,textTop);
            textLayout.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(orientation == 0){
            // Wide 3:2 frame, centred vertically
            w = w - (int)(32*density);
            h = (int) ((w * 2)/3);
            int left = (int) (16*density);
            int top = (getHeight() - h)/2;
            // The caption ends 12 dp above the frame.
            textBoundary = top - 12*density;
            int inset = (int) (1*density);
            frameRect = new RectF(left,top,left+w,top+h);
            holeRect = new RectF(left+inset,top+inset,left+w-inset,top+h-inset);
        }else if(orientation == 1){
            // Tall 5:9 frame, centred horizontally
            h = (int) (getHeight() - 112*density);
            // At density 3, a 2000 px tall view gives h 1664 and w 924, centred at left 78 with
            // top 168.
            w = (h*5)/9;
            int left = (getWidth() - w)/2;
            int top = (int) (56*density);
            // The caption ends 7 dp above the bottom of the view.
            textBoundary = getHeight() - 7*density;
            int inset = (int) (1*density);
            frameRect = new RectF(left,top,left+w,top+h);
            holeRect = new RectF(left+inset,top+inset,left+w-inset,top+h-inset);
        }else {
            // The drawable covers the whole view, and no frame or hole rectangle is built in this
            // mode.
            overlayDrawable = ContextCompat.getDrawable(getContext(), ResourceIdTable.maskOverlay);
            overlayDrawable.setBounds(0,0,w,h);
            textBoundary = (int) (70*density);
        }

        // Both rounded rectangles use this radius.
        cornerRadius = 4*density;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // The frame rectangles for the new mode are only rebuilt in onSizeChanged.
        requestLayout();
    }
}
