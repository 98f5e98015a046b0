/*
 * Writes a real 40 by 30 PNG to the cache and passes its uri to the crop activity as the camera
 * step does. The test waits until the picture has loaded and the confirm button unlocks, then
 * confirms. The review intent must carry, at picture index 0, a path to an existing .png file.
 * That path must differ from the picked file, so it is a copy.
 */
package com.lorvinor.olamoneyrest.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.WalletSession;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** KYC capture: the picked picture is loaded as a PNG copy, and confirming hands that copy to review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropActivityTest {

    @Test
    public void confirmHandsLoadedCopyToReview() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        WalletSession.start(app);
        // Written as a real PNG so the crop screen has actual image bytes to load from the uri.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As CameraActivity.onImagePicked passes it on.
        Intent intent = new Intent(app, CropActivity.class);
        // One picture with a crop header, which the screen shows as its header text.
        intent.putExtra("data", "[{\"pics\":[{\"crop_data\":{\"crop_header\":\"Crop the front\"}}]}]");
        // Puts the picked uri into the intent under picture index 0, the index getImagePath later
        // reads from the review intent.
        FileUtil.saveImageUri(intent, Uri.fromFile(picked).toString(), 0, 1);

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        assertEquals("Crop the front", ((TextView) crop.findViewById(ViewIds.cropHeaderText)).getText().toString());
        TextView confirm = crop.findViewById(ViewIds.buttonTwo);
        // Loading finishes asynchronously, so the loop sleeps and drains the main looper up to 250
        // times until confirm enables, about 5 seconds at 20 ms each.
        for (int i = 0; i < 250 && !confirm.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with this message if confirm is still disabled after the wait.
        assertTrue("confirm stays locked after the picture loaded", confirm.isEnabled());

        confirm.performClick();
        Intent review = shadowOf(crop).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        String copy = FileUtil.getImagePath(review, 0);
        // The copy must end in .png and differ from the picked uri string; the path itself is the
        // failure message.
        assertTrue(copy, copy.endsWith(".png") && !copy.equals(Uri.fromFile(picked).toString()));
        // Uri.parse(copy).getPath() also returns a plain path unchanged, so this check holds
        // whether the copy is stored as a file uri or a path.
        assertTrue(new File(Uri.parse(copy).getPath()).isFile());
    }
}
