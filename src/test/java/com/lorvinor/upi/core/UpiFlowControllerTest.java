/*
 * Tests UpiFlowController routing and VPA deletion with a NetworkService built as a dynamic proxy
 * that records the arguments of every createServerRequest call. handleAction(SHOW_VPA_DETAIL)
 * decides from authStatus which screen to start. The test builds that screen from the recorded
 * intent, taps delete, and then completes the request by calling the captured NetworkCallback by
 * hand. The second test checks that destroying an older detail screen late does not remove the
 * listener that a newer screen registered.
 */
package com.lorvinor.upi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkService;
import com.lorvinor.upi.UpiViewIds;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** In-house UPI: a saved UPI ID opens re-auth or its detail screen; deleting it there sends the removal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpiFlowControllerTest {

    /**
     * Arguments of each createServerRequest call in order; JUnit creates a new instance for each
     * test method, so the list starts empty in both tests.
     */
    private final List<Object[]> sent = new ArrayList<>();
    /**
     * Actions passed to onSuccess, used to check that removal reaches the listener that is
     * current.
     */
    private final List<UpiFlowController.UpiAction> succeeded = new ArrayList<>();

    @Test
    public void vpaRoutedByAuthStatusAndDeleteSendsRemoval() {
        // Every proxied method returns null, so no request is ever answered on its own; the test
        // fires the callback itself.
        NetworkService network = (NetworkService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NetworkService.class}, (p, m, args) -> {
                    if (m.getName().equals("createServerRequest")) sent.add(args);
                    return null;
                });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The config is supplied through a lambda, with no auth handler and the recording network.
        UpiFlowController controller = new UpiFlowController(host, new UpiFlowController.UpiActionListener() {
            public void onSuccess(UpiFlowController.UpiAction a, Object d) { succeeded.add(a); }
            public void onFailure(UpiFlowController.UpiAction a, Object d) { }
            public void onPending(UpiFlowController.UpiAction a, Object d) { }
        }, () -> new UpiSdkConfig(null, network, false));

        UPIPaymentParams params = new UPIPaymentParams();
        params.vpa = "rider@bank";
        params.instrumentId = "42";
        params.userId = "u1";
        params.preAuthAmount = "1";
        // "authpending" sends SHOW_VPA_DETAIL to ReAuthActivity, which carries preAuthAmount as
        // the pre_auth_amount extra.
        params.authStatus = "authpending";
        controller.handleAction(UpiFlowController.UpiAction.SHOW_VPA_DETAIL, params);
        Intent reAuth = shadowOf(host).getNextStartedActivity();
        assertEquals(ReAuthActivity.class.getName(), reAuth.getComponent().getClassName());
        assertEquals("1", reAuth.getStringExtra("pre_auth_amount"));

        // The same params object is reused and only authStatus changes, so the routing depends on
        // that field alone.
        params.authStatus = "authorised";
        controller.handleAction(UpiFlowController.UpiAction.SHOW_VPA_DETAIL, params);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(VpaDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The detail screen is built from the recorded intent, so it only has what the controller
        // put into the extras.
        VpaDetailActivity screen = Robolectric.buildActivity(VpaDetailActivity.class, detail).setup().get();
        screen.findViewById(UpiViewIds.delete_button).performClick();
        assertEquals(1, sent.size());
        // The recorded arguments are, by position: 0 a WeakReference to the callback, 1 the HTTP
        // method, 2 the URL, 3 the body bytes.
        assertEquals("POST", sent.get(0)[1]);
        assertEquals("https://api.example/v3/payment/remove_card", sent.get(0)[2]);
        // The body is decoded with the platform default charset, which is enough for these ASCII
        // fields.
        String body = new String((byte[]) sent.get(0)[3]);
        assertTrue(body, body.contains("\"instrument_id\":\"42\"") && body.contains("\"user_id\":\"u1\""));

        @SuppressWarnings("unchecked")
        NetworkCallback callback = ((WeakReference<NetworkCallback>) sent.get(0)[0]).get();
        // The reply is delivered by hand with the tag the request carried, and it must both close
        // the screen and report REMOVE_EXTERNAL_VPA.
        callback.onSuccess("{}", "tag_delete_vpa");
        assertTrue(screen.isFinishing());
        assertEquals(UpiFlowController.UpiAction.REMOVE_EXTERNAL_VPA, succeeded.get(0));
    }

    @Test
    public void detailClosedLateLeavesTheNextDetailItsListener() {
        NetworkService network = (NetworkService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NetworkService.class}, (p, m, args) -> {
                    if (m.getName().equals("createServerRequest")) sent.add(args);
                    return null;
                });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UPIPaymentParams params = new UPIPaymentParams();
        params.vpa = "rider@bank";
        params.instrumentId = "42";
        params.userId = "u1";
        UpiFlowController.UpiActionListener ignored = new UpiFlowController.UpiActionListener() {
            public void onSuccess(UpiFlowController.UpiAction a, Object d) { }
            public void onFailure(UpiFlowController.UpiAction a, Object d) { }
            public void onPending(UpiFlowController.UpiAction a, Object d) { }
        };
        // The first controller's listener ignores every event, so any report recorded later can
        // only have come through the second one.
        new UpiFlowController(host, ignored, () -> new UpiSdkConfig(null, network, false))
                .handleAction(UpiFlowController.UpiAction.SHOW_VPA_DETAIL, params);
        ActivityController<VpaDetailActivity> first =
                Robolectric.buildActivity(VpaDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // finish only marks the first screen as finishing; its destroy is delayed until after the
        // second screen exists.
        first.get().finish();

        // The detail is opened again before the system destroys the first one.
        new UpiFlowController(host, new UpiFlowController.UpiActionListener() {
            public void onSuccess(UpiFlowController.UpiAction a, Object d) { succeeded.add(a); }
            public void onFailure(UpiFlowController.UpiAction a, Object d) { }
            public void onPending(UpiFlowController.UpiAction a, Object d) { }
        }, () -> new UpiSdkConfig(null, network, false)).handleAction(UpiFlowController.UpiAction.SHOW_VPA_DETAIL, params);
        VpaDetailActivity second =
                Robolectric.buildActivity(VpaDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The late destroy of the first screen must not clear the listener the second screen set
        // up.
        first.pause().stop().destroy();

        second.findViewById(UpiViewIds.delete_button).performClick();
        @SuppressWarnings("unchecked")
        NetworkCallback callback = ((WeakReference<NetworkCallback>) sent.get(0)[0]).get();
        callback.onSuccess("{}", "tag_delete_vpa");
        // Exactly one REMOVE_EXTERNAL_VPA shows that the removal reached the second listener and
        // was reported once.
        assertEquals(List.of(UpiFlowController.UpiAction.REMOVE_EXTERNAL_VPA), succeeded);
    }
}
