/*
 * Follows a chain of launches from the launcher intent. Each activity is built from the intent
 * recorded by the one before it, the looper is run, and the next recorded intent is read, for at
 * most five hops. When the start.signIn property is set, a backend is started before the test. A
 * user is then signed in, the device is given a position, a permission is granted, and a
 * permission primer is accepted if one shows. The last screen's visible texts are printed and its
 * decor view is drawn to a PNG.
 */
package com.lorvinor.customer.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Run by {@link StartApp}: launches the launcher activity, follows the activities it starts, prints the texts of the
 * screen it reaches and saves target/screenshot.png. With -Dstart.signIn=NUMBER it runs on a stand-in backend started
 * here, signed in as that number (as the OTP step stores a user), on a device at a known position whose user allows
 * the permissions the app asks for: the start reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class StartAppRun {

    /**
     * Read once when the class loads; null or empty means the launch runs with no backend at all.
     */
    private static final String SIGN_IN = System.getProperty("start.signIn");
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        if (SIGN_IN != null && !SIGN_IN.isEmpty()) {
            backend = StandIn.start();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        if (backend != null) {
            // These three steps happen before the launcher starts, so the first screen already
            // sees a stored user, a position and a granted phone-state permission.
            StandIn.signIn(backend, SIGN_IN, "Stand-in user");
            StandIn.locate(12.9716, 77.5946);
            shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        // The package manager's launch intent names the manifest's launcher activity; a null here
        // means the loop never runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Five hops at most, so screens that keep starting one another cannot loop for ever.
        for (int step = 0; intent != null && step < 5; step++) {
            System.out.println("Starting " + intent.getComponent().getClassName());
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Dialog primer = ShadowDialog.getLatestDialog();
            // The primer is accepted only with a backend and only when the showing dialog has the
            // allow button; a dialog without it is left open.
            if (backend != null && primer != null && primer.isShowing()
                    && primer.findViewById(com.lorvinor.customer.R.id.allow_permission) != null) {
                primer.findViewById(com.lorvinor.customer.R.id.allow_permission).performClick();
            }
            // Thirty rounds move the looper's clock 6 seconds while about 3 real seconds pass, so
            // replies from other threads can arrive.
            for (int wait = 0; backend != null && wait < 30; wait++) {
                // the stand-in answers on its own threads: give them real time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(100);
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as an implicit view intent, cannot be built by
            // class name, so it ends the chain.
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // A decor view that was never laid out reports 0, so the bitmap falls back to 1080 by 1920
        // instead of a zero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, because the recursion below never
        // reaches its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so the listing shows only words on screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
