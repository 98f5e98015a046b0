/*
 * Checks that the referral page sends every tenant id from the configuration to the vouchers
 * endpoint as numbered query keys. The test wraps the backend's existing config and vouchers
 * handlers. The config wrapper adds a tenant list, and the vouchers wrapper records each request's
 * query before delegating. The existing handlers must be fetched with route before on replaces
 * them, or the wrappers would have nothing to delegate to.
 */
package yoda.ui.referral;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.fromMenu;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.waitFor;

import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** The referral page asks for the codes of each tenant that the config names, under "tenant1", "tenant2", ... */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ReferralTenantsTest {

    /**
     * Set once per class; the two route overrides installed in the test apply to all its later
     * requests.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachConfiguredTenantIsSentUnderItsNumber() throws Exception {
        // Both originals are captured first so the replacements can still return the normal
        // answers.
        Backend.Handler config = backend.route("v3/config/new");
        Backend.Handler vouchers = backend.route("v4/coupon/user_vouchers");
        // A thread-safe list, because the handler adds to it while the test polls it in waitFor.
        List<Map<String, String>> asked = new CopyOnWriteArrayList<>();
        backend.on("v3/config/new", request -> {
            // The cast assumes the original handler returns a mutable map, since put is called on
            // it next.
            Map<String, Object> answer = (Map<String, Object>) config.handle(request);
            answer.put("tenant_id", Arrays.asList("city_rides", "outstation"));
            return answer;
        });
        backend.on("v4/coupon/user_vouchers", request -> {
            asked.add(request.query);
            return vouchers.handle(request);
        });
        StandIn.signIn(backend, "9876534569", "Kavya Menon");
        FragmentActivity main = openMain();
        fromMenu(main, R.id.nav_refer_earn);
        // The wait ends when the page is shown and at least one vouchers request has been
        // recorded.
        waitFor(() -> shown(main, InviteReferralFragment.class) != null && !asked.isEmpty());
        // The last request is used in case the page asked more than once.
        Map<String, String> query = asked.get(asked.size() - 1);
        // With the configured list ["city_rides", "outstation"], the query must carry
        // tenant1=city_rides and tenant2=outstation, numbered from 1 in list order.
        assertEquals(Arrays.asList("city_rides", "outstation"), Arrays.asList(query.get("tenant1"), query.get("tenant2")));
    }
}
