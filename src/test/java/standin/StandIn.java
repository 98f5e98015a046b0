package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.LegacyDataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.customer.ui.NewSplashActivity;
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;

/**
 * The tests' use of the stand-in backend. Call {@link #start()} from a static initialiser or @BeforeClass, before the
 * app's classes load: it starts the stand-in on a free port and sets backend.url, which the app reads once.
 */
public final class StandIn {

    private StandIn() {
    }

    public static Backend start() {
        try {
            Backend backend = Backend.start(0);
            System.setProperty("backend.url", backend.url());
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the stand-in has printed since {@link #startLogged()}: the codes it sends, as an SMS would bring them. */
    public static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /** {@link #start()}, keeping a copy of the stand-in's log in {@link #log}. */
    public static Backend startLogged() {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                console.write(b);
                log.write(b);
            }
        }, true));
        return start();
    }

    /** A user known to the stand-in, signed in on the device as the OTP step stores one (updateUserOnVerify). */
    public static Accounts.User signIn(Backend backend, String mobile, String name) {
        Accounts.User user = backend.accounts.create(mobile);
        user.name = name;
        user.email = mobile + "@example.com";
        OlaApp app = ApplicationProvider.getApplicationContext();
        DataManager dataManager = app.getDataManager2();
        // The data manager builds its managers on a pool thread as the application starts; the sign-in waits for that
        // instead of writing the user beside it.
        awaitStart(dataManager);
        dataManager.getCurrentRide().updateUserInfoOnLogin(user.id, user.extId, "", user.dialingCode, mobile, 0,
                user.email, true, name);
        AuthManagerImpl manager = app.getAuthManager();
        manager.onRefreshStart();
        manager.getStore().setSessionId(backend.accounts.token(user));
        manager.getStore().setRefreshToken(backend.accounts.token(user));
        manager.getStore().setSessionExpiry(System.currentTimeMillis() + 3_600_000L);
        manager.onRefreshEnd();
        dataManager.getSession().update("updateUserInfo-1");
        return user;
    }

    /** Waits (on another thread, so that a start that never ends fails here) for the data manager's start. */
    private static void awaitStart(DataManager dataManager) {
        Thread started = new Thread(dataManager::waitForInitialization);
        started.start();
        try {
            started.join(120_000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (started.isAlive()) throw new IllegalStateException("the data manager's start never ended");
    }

    /**
     * {@link #signIn}, then the app's next start with that user signed in: the process's data manager is the old data
     * flow's (DataManager.getInstance's pick with a user signed in), started as OlaApp.initDependencies starts it.
     */
    public static Accounts.User signedInStart(Backend backend, String mobile, String name) {
        Accounts.User user = signIn(backend, mobile, name);
        OlaApp app = ApplicationProvider.getApplicationContext();
        try {
            DataManager dataManager = LegacyDataManager.getInstance3(app);
            dataManager.loadFeatures();
            Field instance = DataManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, dataManager);
            Field field = OlaApp.class.getDeclaredField("dataManager");
            field.setAccessible(true);
            field.set(app, dataManager);
            awaitStart(dataManager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return user;
    }

    /** Calls the stand-in as the signed-in user's app does (its session token in a header): the JSON answer. */
    public static JsonObject call(Backend backend, Accounts.User user, String method, String path, String json) {
        return call(backend, backend.accounts.token(user), method, path, json);
    }

    /** {@link #call(Backend, Accounts.User, String, String, String)} with the session token given. */
    public static JsonObject call(Backend backend, String token, String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-USER-TOKEN", token);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A ride the user booked earlier, from the pickup to a drop 3 km north, with its driver allotted: its id. */
    public static String book(Backend backend, Accounts.User user, double lat, double lng) {
        return book(backend, user, lat, lng, "mini");
    }

    /** {@link #book(Backend, Accounts.User, double, double)} in the category given. */
    public static String book(Backend backend, Accounts.User user, double lat, double lng, String category) {
        String fareId = call(backend, user, "POST", "v1/pricing", String.format(Locale.US,
                "{\"pickup\":{\"lat\":%f,\"lng\":%f},\"waypoints\":[{\"lat\":%f,\"lng\":%f}]}", lat, lng, lat + 0.027, lng))
                .get("fare_id").getAsString();
        String bookingId = call(backend, user, "POST", "v3/booking/create", "{\"fare_id\":\"" + fareId
                + "\",\"category_id\":\"" + category + "\",\"address\":\"Home pickup\"}")
                .getAsJsonObject("booking").get("booking_id").getAsString();
        while ("RETRY".equals(call(backend, user, "GET", "v4/booking/retry?booking_id=" + bookingId, null).get("state").getAsString())) {
            // the stand-in allots a driver after a few polls
        }
        return bookingId;
    }

    /** From the launcher, signed in ({@link #signIn}): a drop picked from the home's drop bar, then Book on the
     * categories (the default one, Mini), up to the allocation screen. */
    public static NewMainActivity bookMini() throws Exception {
        NewMainActivity main = categories();
        bookButton(main).performClick();
        waitFor(() -> top(main) instanceof BookingAllocationFragment);
        return main;
    }

    /** Gives the device a location as the host's location service does: permission granted, GPS on and a fix there. */
    public static void locate(double lat, double lng) {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** The launcher as a signed-in user starts it: the splash, then the main screen it starts, both set up. */
    public static NewMainActivity openMain() throws InterruptedException {
        return startMain().get();
    }

    /** As openMain, with the main screen's controller, to take it through the host's pauses (another app's screen on
     * top of it, and back). */
    public static ActivityController<NewMainActivity> startMain() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Assert.assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, next).setup();
        idle();
        return main;
    }

    /** From the launcher, signed in as a new user at the pickup: a drop picked from the home's drop bar opens the
     * categories; returns once their Book button is enabled. */
    public static NewMainActivity categories(Backend backend, String mobile) throws Exception {
        signIn(backend, mobile, "Asha Rao");
        return categories();
    }

    /** {@link #categories(Backend, String)} for a user signed in already. */
    public static NewMainActivity categories() throws Exception {
        NewMainActivity main = toCategories();
        waitFor(() -> bookButton(main) != null && bookButton(main).isEnabled());
        idle();
        return main;
    }

    /** On the categories: the Book panel's coupon line tapped, then on the coupon sheet the row to enter a code, the code
     * typed and Apply. */
    public static void applyCoupon(Activity main, String code) throws InterruptedException {
        find(main.findViewById(R.id.blocker_frame), main.getString(R.string.apply_coupon_default_cta)).performClick();
        // where the app opens the list of coupons first, its row to enter a code opens the entry
        waitFor(() -> sheetWith(R.id.coupon_edit_text) != null);
        if (!(sheetWith(R.id.coupon_edit_text) instanceof EditText)) sheetWith(R.id.apply_coupon).performClick();
        waitFor(() -> sheetWith(R.id.coupon_edit_text) instanceof EditText);
        ((EditText) sheetWith(R.id.coupon_edit_text)).setText(code);
        sheetWith(R.id.coupon_edit_text).getRootView().findViewById(R.id.apply_coupon).performClick();
    }

    /** The view of the id on the dialog showing last, or null. */
    public static View sheetWith(int id) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        return sheet == null || !sheet.isShowing() ? null : sheet.findViewById(id);
    }

    /** The Book button on top of the categories' card frame (the CTA drawn last), or null. */
    public static View bookButton(Activity main) {
        ViewGroup frame = main.findViewById(R.id.blocker_frame);
        return frame == null || frame.getChildCount() == 0 ? null
                : frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.ctaButton);
    }

    /** The ride's payment sheet opened from the categories' panel (its card drawn last), once it shows the row. */
    public static View paymentSheet(Activity main, String row) throws InterruptedException {
        ViewGroup frame = main.findViewById(R.id.blocker_frame);
        frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.paymentLayout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row) != null);
        idle(); // a rider's next tap comes later than the app's half second between taps
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The payment the categories' panel names (on its card drawn last). */
    public static String paymentText(Activity main) {
        ViewGroup frame = main.findViewById(R.id.blocker_frame);
        TextView text = frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.paymentText);
        return text == null ? null : text.getText().toString();
    }

    /** The phone as the UPI SDK needs it: a SIM with the user's number, mobile data, and the permissions the SDK asks
     * granted as the host's dialogs would. */
    public static void simAndMobileData() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SubscriptionInfo sim = SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                .setCarrierName("Jio").setMcc("405").setMnc("857").buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(List.of(sim));
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities data = ShadowNetworkCapabilities.newInstance();
        shadowOf(data).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(data).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), data);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_NUMBERS);
    }

    /** The bank picked on the UPI SDK's bank list and the account it finds chosen: the debit card screen. */
    public static Activity cardScreen(Activity banks, String bank) throws Exception {
        waitFor(() -> find(banks.getWindow().getDecorView(), bank) != null);
        find(banks.getWindow().getDecorView(), bank).performClick();
        Activity found = next(banks);
        RecyclerView[] accounts = new RecyclerView[1];
        waitFor(() -> (accounts[0] = (RecyclerView) sheetWith(com.razorpay.upi.turbo_view.R.id.rvBankAccounts)) != null
                && accounts[0].getChildCount() > 0);
        accounts[0].getChildAt(0).performClick();
        return next(found);
    }

    /** The bank's letter in the stand-in's log: the account number, the last six digits and the validity of the
     * account's debit card. */
    public static Matcher debitCardLetter(String bank) {
        Matcher letter = Pattern.compile("debit card of (\\S+) at " + bank + ": last six digits (\\d{6}), valid till (\\d\\d/\\d\\d)")
                .matcher(log.toString());
        Assert.assertTrue(letter.find());
        return letter;
    }

    /** {@link #cardScreen}, then the UPI PIN set with the debit card of the bank's {@link #debitCardLetter}: the
     * account's masked number. */
    public static String link(Activity banks, String bank) throws Exception {
        Activity card = cardScreen(banks, bank);
        Matcher letter = debitCardLetter(bank);
        ((EditText) card.findViewById(com.razorpay.upi.turbo_view.R.id.etLastDigitsOfCard)).setText(letter.group(2));
        ((EditText) card.findViewById(com.razorpay.upi.turbo_view.R.id.etValidUpto)).setText(letter.group(3));
        card.findViewById(com.razorpay.upi.turbo_view.R.id.btnNext).performClick();
        return letter.group(1);
    }

    /** The next screen the activity (or the app) starts, set up. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // The host's permission dialog and the sheet that closes the SDK's screens (HeadlessDialogView) are
            // passed by, as the host shows and closes them.
            while (started[0] == null || started[0].getComponent() == null
                    || "HeadlessDialogView".equals(started[0].getStringExtra("custom_view_class_name"))) {
                started[0] = shadowOf(from).getNextStartedActivity();
                if (started[0] == null) started[0] = shadowOf(app).getNextStartedActivity();
                if (started[0] == null) return false;
            }
            return true;
        });
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName()),
                started[0]).setup().get();
    }

    /** Taps a side-menu entry as a rider does: the drawer slides open, the entry is tapped, and its action runs once
     * the drawer has shut (the window is drawn frame by frame meanwhile, as the display would). */
    public static void fromMenu(Activity main, int item) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(main);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        frames(main);
    }

    /** About a second of frames drawn, as the display draws them (a drawer slides by them). */
    public static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The fragment of the type shown in one of the main screen's navigation hosts, or null. */
    public static <T extends Fragment> T shown(FragmentActivity main, Class<T> type) {
        for (String host : new String[] {"NavHostContainerFragment", "NavHostOverlayFragment"}) {
            Fragment container = main.getSupportFragmentManager().findFragmentByTag(host);
            if (container == null) continue;
            for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment)) return type.cast(fragment);
            }
        }
        return null;
    }

    /** The texts of a view and all views inside it, a line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Asserts that none of the texts shows as a line of its own in the view (a layout's or a string's placeholder). */
    public static void noneShown(View view, String... placeholders) {
        String shown = "\n" + texts(view);
        for (String text : placeholders) Assert.assertFalse(shown, shown.contains("\n" + text + "\n"));
    }

    /** The view showing the text, or the nearest one around it that takes taps; null when none shows it. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View) row = (View) row.getParent();
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the app (about a second of its time a round, the stand-in's answers coming in) until the condition holds,
     * 30 rounds at most (a loaded machine answers slower), and asserts it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            idle();
        }
        Assert.assertTrue(done.getAsBoolean());
    }

    /** About a second of the app's time: the clock moves on in steps, with the due work run after each. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            pump();
        }
    }

    /** Runs the main looper's due work, a bounded number of tasks (a running animation never lets it go idle). */
    public static void pump() {
        for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** An intent as the host hands it on (the launcher's, a link's), then each screen it starts, up to the main
     * screen (a first-run primer that a step shows allowed). */
    @SuppressWarnings("unchecked")
    public static NewMainActivity open(Intent intent) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        intent.setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        for (int step = 0; step < 6; step++) {
            Dialog before = ShadowDialog.getLatestDialog();
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup().get();
            idle();
            Dialog primer = ShadowDialog.getLatestDialog();
            if (primer != before && primer != null && primer.isShowing() && primer.findViewById(R.id.allow_permission) != null) {
                primer.findViewById(R.id.allow_permission).performClick();
                idle();
                // Allow asks the host's permission dialog, no screen of the app's: the screens started go on after it.
                Intent asked = shadowOf(activity).peekNextStartedActivity();
                if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
                    shadowOf(activity).getNextStartedActivity();
                }
            }
            if (activity instanceof NewMainActivity) return (NewMainActivity) activity;
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
        }
        throw new AssertionError("the main screen did not open");
    }

    /** The screen on top of the main screen: the top one of its overlay host while shown, else of its container host;
     * or null. */
    public static Fragment top(FragmentActivity main) {
        for (String host : new String[] {"NavHostOverlayFragment", "NavHostContainerFragment"}) {
            List<Fragment> shown = main.getSupportFragmentManager().findFragmentByTag(host).getChildFragmentManager()
                    .getFragments();
            Fragment last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
            if (last != null && (last.getView() == null || last.getView().isShown() || host.endsWith("ContainerFragment"))) {
                return last;
            }
        }
        return null;
    }

    /** The first start's permission primer allowed, the phone permission granted as the host's dialog would. */
    public static void allow() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowDialog.getLatestDialog().findViewById(R.id.allow_permission).performClick();
    }

    /** From the launcher, signed in as a new user at the pickup: the primer allowed (with location granted, Allow
     * lets the home load), the main screen once the home shows its three tabs. */
    public static NewMainActivity homeTabs(Backend backend, String mobile, String name) throws InterruptedException {
        signIn(backend, mobile, name);
        locate(12.9716, 77.5946);
        NewMainActivity main = openMain();
        allow();
        waitFor(() -> main.findViewById(R.id.tabs_view) != null && ((TabLayout) main.findViewById(R.id.tabs_view)).getTabCount() == 3);
        return main;
    }

    /** From the launcher, signed in as a new user at the pickup: the home's Rental tab, its first package tapped,
     * up to the categories of that package with their Book button enabled. */
    public static NewMainActivity rentalCategories(Backend backend, String mobile, String name) throws InterruptedException {
        NewMainActivity main = homeTabs(backend, mobile, name);
        ((TabLayout) main.findViewById(R.id.tabs_view)).getTabAt(2).select();
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = main.findViewById(R.id.recycler_select_package)) != null && list[0].isShown()
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0);
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 400);
        list[0].getChildAt(0).performClick();
        waitFor(() -> bookButton(main) != null && bookButton(main).isEnabled());
        return main;
    }

    /** A signed-in user whose ride is under way ({@link #book}) starts the app at the pickup: the primer allowed,
     * the main screen once it shows track ride. */
    public static NewMainActivity trackRide() throws InterruptedException {
        locate(12.9716, 77.5946);
        NewMainActivity main = openMain();
        allow();
        waitFor(() -> top(main) instanceof TrackRideFragment);
        return main;
    }

    /** From the launcher, signed in as a new user at the pickup: the primer allowed, a drop picked from the home's
     * drop bar (the first suggestion for Koramangala), which opens the categories. */
    public static NewMainActivity toCategories(Backend backend, String mobile, String name) throws InterruptedException {
        signIn(backend, mobile, name);
        return toCategories();
    }

    /** {@link #toCategories(Backend, String, String)} for a user signed in already. */
    public static NewMainActivity toCategories() throws InterruptedException {
        locate(12.9716, 77.5946);
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        allow();
        pickDrop(main);
        return main;
    }

    /** On the home: the drop bar tapped, Koramangala typed and its first suggestion picked. */
    public static void pickDrop(Activity main) throws InterruptedException {
        waitFor(() -> main.findViewById(R.id.dropAddressBar) != null && main.findViewById(R.id.dropAddressBar).isShown());
        main.findViewById(R.id.dropAddressBar).performClick();
        waitFor(() -> main.findViewById(R.id.et_drop) != null && main.findViewById(R.id.et_drop).isShown());
        ((EditText) main.findViewById(R.id.et_drop)).setText("Koramangala");
        waitFor(() -> main.findViewById(R.id.tv_name) != null);
        idle(); // a rider's tap, past the app's half second between taps
        ((View) main.findViewById(R.id.tv_name).getParent()).performClick();
    }

    /** A signed-in user starts the app at the pickup, allows the primer and opens the side menu's wallet: the wallet
     * once it shows the balance, then back after a moment away (its services shown then: the first load may have
     * come before the config did). */
    public static Activity walletFromMenu(String balance) throws InterruptedException {
        locate(12.9716, 77.5946);
        NewMainActivity main = openMain();
        allow();
        idle();
        fromMenu(main, R.id.nav_ola_money);
        frames(main);
        ActivityController<OlaMoneyActivity> wallet = Robolectric.buildActivity(OlaMoneyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> texts(wallet.get().getWindow().getDecorView()).contains(balance));
        wallet.pause().resume();
        return wallet.get();
    }

    /** The bills screen for electricity, as the wallet's bills tab (BBPSServicesFragment) starts it. */
    public static Activity electricityBills() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BBPSActivity.class)
                .putExtra("recharge_type", RechargeTypeEnum.TYPE_ELECTRICITY)
                .putExtra("bbps", "electricity")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return Robolectric.buildActivity(BBPSActivity.class, intent).setup().get();
    }
}
