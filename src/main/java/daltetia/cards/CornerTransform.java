package daltetia.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops an image to fill the target and rounds the chosen corners by a radius in pixels.
 */
public class CornerTransform extends BitmapTransformation {

    /**
     * Which corners are rounded.
     */
    public enum CornerPosition {
        /** Only the bottom right corner. */
        BOTTOM_RIGHT,
        /** Every corner but the top right one. */
        EXCEPT_TOP_RIGHT
    }

    private static final String ID = "daltetia.cards.CornerTransform";

    private final float radius;
    private final CornerPosition position;

    public CornerTransform(Context context, int radius, CornerPosition position) {
        this.radius = radius;
        this.position = position;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Radii go clockwise from the top left, one x/y pair per corner.
        float topLeft = position == CornerPosition.EXCEPT_TOP_RIGHT ? radius : 0f;
        float topRight = 0f;
        float bottomRight = radius;
        float bottomLeft = position == CornerPosition.EXCEPT_TOP_RIGHT ? radius : 0f;
        float[] radii = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform
                && ((CornerTransform) o).radius == radius
                && ((CornerTransform) o).position == position;
    }

    @Override
    public int hashCode() {
        return (ID + radius + position).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + position).getBytes(Charset.forName("UTF-8")));
    }
}
