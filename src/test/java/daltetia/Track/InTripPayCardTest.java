/*
 * Checks that an InTripPayCard bound to a model with a file-path image, and then rebound to a
 * model with a ready bitmap, keeps the second model's bitmap. This must hold after the first
 * model's image finishes loading late. The logo is written as a real PNG so that load can succeed.
 * The main looper is then drained repeatedly so the late result is delivered before the assertion.
 */
package daltetia.Track;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.daltetia.ViewIds;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A card bound again keeps the new model's logo when the remote logo of the earlier model finishes loading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class InTripPayCardTest {

    @Test
    public void reboundCardKeepsItsOwnLogo() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        File logoFile = File.createTempFile("logo", ".png");
        // try-with-resources closes the stream, so the 8 x 8 PNG is fully on disk before the card
        // reads it.
        try (FileOutputStream out = new FileOutputStream(logoFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        InTripPayCard card = new InTripPayCard(app);
        InTripPayCard.UiModel remote = new InTripPayCard.UiModel();
        remote.title = "Card";
        remote.imageUrl = logoFile.getAbsolutePath();
        InTripPayCard.UiModel local = new InTripPayCard.UiModel();
        local.title = "Cash";
        local.imageBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        card.bind(remote);
        card.bind(local);
        // Sixty rounds of a 50 ms sleep and a main-looper idle give background loading about three
        // seconds of real time to post its result.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ImageView logo = card.getView().findViewById(ViewIds.payCardLogo);
        // assertSame checks identity: the drawable must wrap the very 4 x 4 bitmap of the second
        // model, not a bitmap decoded from the file.
        assertSame(local.imageBitmap, ((BitmapDrawable) logo.getDrawable()).getBitmap());
    }
}
