package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvinor.connect.push.ConnectGcmListenerService;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.connect.push.template.NotificationAction;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.ui.ThirdPartyIntentActivity;

/**
 * Links through DeeplinkActivity: signed in, the splash hands on to the main screen, which opens the link's landing
 * page; signed out, the link ends on the splash's sign-in. Push messages: a message with a landing link shows its
 * notification, whose tap opens the page; a notification action's tap goes through ThirdPartyIntentActivity and
 * ActionFactory to DeeplinkActivity; a message that is not a valid push shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class DeepLinkAndPushTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void linksAndPushTapsOpenTheirPages() throws InterruptedException {
        // Signed out, a link ends on the splash's sign-in (the link is kept for after the sign-in).
        Activity signedOut = follow(link("discovery"));
        assertEquals(NewSplashActivity.class, signedOut.getClass());
        assertNotNull(signedOut.findViewById(R.id.continue_with_phone_number));

        // Signed in, the splash hands on to the main screen, which opens the landing page.
        StandIn.signIn(backend, "9876543210", "Asha Rao");
        StandIn.locate(12.9716, 77.5946);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The first start after the sign-in asks for permissions; the next one opens the link kept from before.
        Context context = ApplicationProvider.getApplicationContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertTrue(shows(follow(launcher), "DiscoveryFragment"));
        assertTrue(shows(follow(launcher), "DiscoveryFragment"));
        assertTrue(shows(follow(link("payments")), "PaymentOptionsFragment"));
        assertTrue(shows(follow(link("profile_page")), "ProfileFragment"));
        assertTrue(shows(follow(link("ss")), "SelfServeActivity"));
        assertTrue(shows(follow(link("ie")), "InviteReferralFragment"));
        // The main screen's routing has no page of its own for sos: like any page it does not route, it opens the home.
        assertTrue(shows(follow(link("sos")), "DiscoveryFragment"));
        // A link whose ride-later time is left empty opens its page all the same (the time counts as none).
        assertTrue(shows(follow(link("payments&rl_time=")), "PaymentOptionsFragment"));

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        ConnectGcmListenerService service = Robolectric.setupService(ConnectGcmListenerService.class);

        // Not a valid push (no version): dropped, no notification.
        service.onMessageReceived(message("rId", "r0", "tl", "Hello", "msg", "No version"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        service.onMessageReceived(message("ver", "2", "rId", "r1", "tl", "Your rides", "msg", "See your last trip",
                "dl", "rideapp://app/launch?landing_page=mr"));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your rides", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertTrue(shows(follow(tap), "HistoryFragment"));

        // The tap on a notification's quick-book action, with the intent the push handler builds for it.
        PendingIntent action = ConnectPushManager.getInstance().getPushListener().createClickIntent(new NotificationAction(
                context, "quick_book", "Book", "rideapp://app/launch?landing_page=payments", "b1", true, 1, "r2", null));
        Intent actionTap = shadowOf(action).getSavedIntent();
        assertEquals(ThirdPartyIntentActivity.class.getName(), actionTap.getComponent().getClassName());
        assertTrue(shows(follow(actionTap), "PaymentOptionsFragment"));

        // Plain pushes share one notification; its tap opens with the newest push's booking and request.
        service.onMessageReceived(message("ver", "1", "rId", "r3", "bId", "b3", "tl", "Your ride", "msg", "Driver on the way"));
        service.onMessageReceived(message("ver", "1", "rId", "r4", "bId", "b4", "tl", "Your ride", "msg", "Driver arrived"));
        Intent plainTap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("b4", plainTap.getStringExtra("PUSH_BOOKING_ID"));
        assertEquals("r4", plainTap.getStringExtra("requestId"));

        // Each template push with a time to live gets its own alarm, which removes that push's notification.
        service.onMessageReceived(message("ver", "2", "rId", "r5", "bId", "b5", "ttl", "60", "tl", "Offer", "msg", "Ten percent off"));
        service.onMessageReceived(message("ver", "2", "rId", "r6", "bId", "b6", "ttl", "60", "tl", "Offer", "msg", "Twenty percent off"));
        Set<Integer> expiring = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent expiry = shadowOf(alarm.operation).getSavedIntent();
            if (expiry.hasExtra("nId")) {
                expiring.add(expiry.getIntExtra("nId", 0));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("b5".hashCode(), "b6".hashCode())), expiring);
    }

    private static Intent link(String landingPage) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://app/launch?landing_page=" + landingPage))
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
    }

    private static RemoteMessage message(String... pairs) {
        Bundle data = new Bundle();
        data.putString("sId", "ola");
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /**
     * Starts the activity the intent resolves to and each one it starts in turn, as the host would (a first-run
     * permission primer is allowed); returns the last one, with the main screen's pending starts left to read.
     */
    @SuppressWarnings("unchecked")
    private static Activity follow(Intent intent) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        Activity activity = null;
        for (int step = 0; intent != null && step < 6; step++) {
            if (intent.getComponent() == null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                intent.setClassName(app, target.activityInfo.name);
            }
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                activity = Robolectric.buildActivity(type, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            for (int i = 0; i < 3; i++) {
                idle();
            }
            Dialog primer = ShadowDialog.getLatestDialog();
            if (primer != null && primer.isShowing() && primer.findViewById(R.id.allow_permission) != null) {
                primer.findViewById(R.id.allow_permission).performClick();
                idle();
            }
            if (activity instanceof NewMainActivity) {
                return activity;
            }
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return activity;
    }

    /** The screen the main screen shows on top: an activity it started, or the top fragment of one of its hosts. */
    private static boolean shows(Activity activity, String name) {
        assertTrue(activity instanceof NewMainActivity);
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().endsWith("." + name)) {
                return true;
            }
        }
        for (String host : new String[] {"NavHostContainerFragment", "NavHostOverlayFragment"}) {
            List<Fragment> shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(host)
                    .getChildFragmentManager().getFragments();
            if (!shown.isEmpty() && shown.get(shown.size() - 1).getClass().getSimpleName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
