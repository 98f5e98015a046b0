/*
 * Exercises BridgeActivityResultHandler and the ReactNativeBridge module with a plain activity and
 * no running JavaScript. The handle helper feeds a JSON string to handleActivityResult and
 * captures three things: the promise value in resolved, the success flag and intent passed to the
 * finish callback, and event names in events. It then reads the PaymentResultData parcelable from
 * that intent. The last test instead finds the bridge module among PaymentBridge's packages and
 * calls paymentBridge directly, idling the main looper before it checks the activity's finish and
 * result.
 */
package com.lorvinor.paymentsreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorvinor.paymentsreact.bridge.BridgeReactPackage;
import com.lorvinor.paymentsreact.bridge.ReactNativeBridge;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Hybrid payments: the result the payment screen's script hands back becomes the screen's result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeActivityResultHandlerTest {

    /**
     * JUnit builds a new test instance for each test method, so these lists and fields start empty
     * in every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final List<Object> resolved = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null until the callback runs; assertTrue on a null Boolean would throw on unboxing.
     */
    private Boolean reportedSuccess;
    private Intent reported;

    private PaymentResultData handle(String data) {
        new BridgeActivityResultHandler().handleActivityResult(activity, data, resolved::add,
                (a, success, intent) -> { reportedSuccess = success; reported = intent; },
                (name, attrs) -> events.add(name));
        // Reads the TRANSACTION_RESULT parcelable from whichever intent the callback reported
        // last.
        return reported.getParcelableExtra("TRANSACTION_RESULT");
    }

    @Test
    public void successCarriesTheLinkedInstrumentFromTheNestedMetaData() {
        // meta_data is itself a JSON string, escaped twice in Java, so instrumentId, enrolled and
        // wallet_delink are reached only by parsing it a second time.
        PaymentResultData result = handle("{\"result_code\":0,\"status\":\"SUCCESS\","
                + "\"meta_data\":\"{\\\"instrumentId\\\":\\\"w1\\\",\\\"enrolled\\\":true,\\\"wallet_delink\\\":true}\"}");
        assertTrue(reportedSuccess);
        assertTrue(result.isSuccess());
        assertEquals("w1", result.getInstrumentId());
        assertTrue(result.isEnrolled());
        assertTrue(result.isWalletDelinked());
        // The promise callback ran exactly once for this one handled result.
        assertEquals(1, resolved.size());
    }

    @Test
    public void pendingIsNotReportedAsSuccessAndAGarbledResultIsAFailure() {
        // A pending status with result_code 0 is reported as not successful, yet the result is
        // marked pending.
        PaymentResultData pending = handle("{\"result_code\":0,\"status\":\"pending\"}");
        assertFalse(reportedSuccess);
        assertTrue(pending.isPending());

        // Input that is not valid JSON still produces a reported result, marked as a failure.
        // Because events.get(0) is payment_sdk_parse_error, the pending call before it logged no
        // event.
        PaymentResultData broken = handle("{broken");
        assertFalse(reportedSuccess);
        assertTrue(broken.isFailure());
        assertEquals("payment_sdk_parse_error", events.get(0));
    }

    @Test
    public void paymentStatusWithNullHeaderAndTextStillClosesWithTheDefaultWording() {
        Application app = (Application) activity.getApplication();
        // onHostResume gives the React context this activity as its current one, so the module has
        // an activity to finish and set a result on.
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(activity);
        BridgeReactPackage bridge = null;
        // Keeps the last BridgeReactPackage found among the packages. If none is found, bridge
        // stays null and the next line throws.
        for (ReactPackage p : PaymentBridge.Companion.getPackages(app)) {
            if (p instanceof BridgeReactPackage) bridge = (BridgeReactPackage) p;
        }
        // The first native module the package creates is taken as the ReactNativeBridge.
        ReactNativeBridge module = (ReactNativeBridge) bridge.createNativeModules(context).get(0);
        // A dynamic proxy implements Promise: it records only resolve's argument and returns null
        // for every other method.
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("resolve")) resolved.add(args[0]);
                    return null;
                });

        // The header and text are null in the JSON, yet the result checked below still carries the
        // header Payment Successful.
        module.paymentBridge("payment_status", "{\"success\":true,\"header\":null,\"text\":null}", promise);
        // Runs the work queued on the main looper so the finish and the result are in place before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(true, resolved.get(0));
        PaymentResultData result = shadowOf(activity).getResultIntent().getParcelableExtra("TRANSACTION_RESULT");
        assertEquals("Payment Successful", result.getHeader());
    }
}
