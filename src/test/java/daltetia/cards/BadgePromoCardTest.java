/*
 * Binds a BadgePromoCard to a theme whose first colour is three-digit hex. It then checks that the
 * bound view's background is not a LayerDrawable, which this test takes as the default style.
 */
package daltetia.cards;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.drawable.LayerDrawable;
import android.widget.FrameLayout;
import androidx.test.core.app.ApplicationProvider;
import daltetia.model.ColorThemeModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A theme colour written in short form ("#FFF") shows the default style instead of crashing the card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgePromoCardTest {

    @Test
    public void shortThemeColourFallsBackToDefaultStyle() {
        Application app = ApplicationProvider.getApplicationContext();
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        FrameLayout view = new FrameLayout(app);
        ColorThemeModel theme = new ColorThemeModel();
        // Only colorOne is short; colorTwo and colorFour are full six-digit colours, so any
        // fallback comes from this value.
        theme.colorOne = "#FFF";
        theme.colorTwo = "#222222";
        theme.colorFour = "#333333";
        BadgePromoCard.UiModel model = new BadgePromoCard.UiModel();
        model.setTitle("Ride offers");
        model.setColorTheme(theme);

        // bind must return without throwing for the test to reach the assertion.
        new BadgePromoCard(view).bind(model);

        assertFalse(view.getBackground() instanceof LayerDrawable);
    }
}
