package com.lorvinor.customer.app;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/**
 * A start with a user already signed in (the process's first data manager built then) takes the old data flow: its start,
 * on a pool thread, ends, and the screens run on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SignedInStartTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void signedInStartEndsOnTheOldDataFlow() throws Exception {
        OlaApp app = ApplicationProvider.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("loggedIn", true).commit();
        // the process starts again: the data manager is built anew, as OlaApp.initDependencies builds and starts it
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataManager dataManager = DataManager.getInstance(app);
        dataManager.loadFeatures();
        Field field = OlaApp.class.getDeclaredField("dataManager");
        field.setAccessible(true);
        field.set(app, dataManager);
        assertTrue(dataManager instanceof LegacyDataManager);

        StandIn.signIn(backend, "9876500031", "Kavya Rao");
        Activity bills = StandIn.electricityBills();
        waitFor(() -> find(bills.getWindow().getDecorView(), "City Power") != null);
    }
}
