/*
 * Checks what the authenticator returns for a 401 whose request carried an older token than the
 * session now holds. A session is built with inert handlers, and its token is set to the newer
 * value. The refused response then goes to authenticate, which must return a retry carrying the
 * current token. The retry must also leave the client's static session version unchanged.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.olamoneyrest.interfaces.CompletionListener;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import java.lang.reflect.Proxy;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.olamoney.AnalyticsImpl;

/** The wallet's own app (not the cabs app): a request refused for a token that another request has since refreshed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OMAuthenticatorTest {

    /**
     * Builds a dynamic proxy that implements every given interface. Its methods do nothing and
     * return false for boolean, 0 for int and null for any other type. A method returning another
     * primitive, such as long, would therefore throw on unboxing, and an empty array throws at
     * types[0].
     */
    private static Object inert(Class<?>... types) {
        return Proxy.newProxyInstance(types[0].getClassLoader(), types, (p, m, a) ->
                m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null);
    }

    @Test
    public void requestWithAnOlderTokenIsSentAgainWithTheTokenHeldNow() throws Exception {
        // The AuthHandler proxy also implements CompletionListener, so one object serves as both
        // interfaces.
        OMSessionInfo session = new OMSessionInfo.Builder().withDebugEnvironment("release").withAppName("OlaMoney")
                .withAppVersionName("7.3.4").withAppVersionCode(70304001)
                .withLauncherIconRes(R.mipmap.ic_launcher).withNewAppEnabled(false)
                .withHandlers((AuthHandler) inert(AuthHandler.class, CompletionListener.class),
                        (OlaMoneyActionHandler) inert(OlaMoneyActionHandler.class), new AnalyticsImpl())
                .withBaseUrl("").build(ApplicationProvider.getApplicationContext());
        // The first of two refused requests has refreshed the token already.
        session.setAccessToken("token-2");
        // Resetting the shared static version to 0 gives the last assertion a known start.
        OlaClient.setSessionVersion(0);
        Request sent = new Request.Builder().url("https://wallet.example/v1/balance")
                .header("Authorization", "Bearer token-1").build();
        Response refused = new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").build();

        // The route is null; the authenticator gets the refused request and its header from the
        // response itself.
        Request retry = new OMAuthenticator().authenticate(null, refused);

        assertNotNull(retry);
        // The header is rebuilt from the session's token-2 rather than replayed from the refused
        // request's token-1.
        assertEquals("Bearer token-2", retry.header("Authorization"));
        assertEquals(0, OlaClient.getSessionVersion());
    }
}
