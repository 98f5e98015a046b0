/*
 * Builds each loader view from an attribute set with a red loaderColor and lays it out at 300 x
 * 90. It then draws the view into a bitmap with native graphics and compares the pixel at the
 * first dot's centre with opaque red.
 */
package daltetia.loaders;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A loader whose layout sets its colour draws its dots in that colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class LoaderColorTest {

    private static AttributeSet redLoader() {
        // #FFFF0000 is opaque red, the same int as Color.RED in the assertions.
        return Robolectric.buildAttributeSet().addAttribute(R.attr.loaderColor, "#FFFF0000").build();
    }

    /** The colour at the first dot's centre, (100, 60) in a 300 x 90 loader. */
    private static int firstDot(View loader) {
        // layout gives the view its bounds without a parent, which the drawing needs to place the
        // dots.
        loader.layout(0, 0, 300, 90);
        Bitmap bitmap = Bitmap.createBitmap(300, 90, Bitmap.Config.ARGB_8888);
        loader.draw(new Canvas(bitmap));
        // getPixel returns packed ARGB, so alpha must match as well as the colour.
        return bitmap.getPixel(100, 60);
    }

    @Test
    public void olaLoaderDrawsTheLayoutColour() {
        assertEquals(Color.RED, firstDot(new OlaLoader(ApplicationProvider.getApplicationContext(), redLoader())));
    }

    @Test
    public void progressLoaderDrawsTheLayoutColour() {
        assertEquals(Color.RED, firstDot(new ProgressLoader(ApplicationProvider.getApplicationContext(), redLoader())));
    }
}
