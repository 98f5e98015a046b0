/*
 * Builds a bare Activity and asks SelfServeHelper to open the "outstation_faqs" page with a single
 * parameter. It then checks the recorded start-for-result: the target is SelfServeActivity, the
 * request code is 55, the "url" extra is BuildConfiguration.selfServeUrl plus this page's query,
 * and the "params" extra holds the map as JSON.
 */
package com.lorvinor.customer.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.ui.SelfServeActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Self-serve help: a help page key opens the help web screen on that page, with the caller's params. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfServeHelperTest {

    @Test
    public void pageKeyOpensItsHelpPageForAResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The map holds one entry, so the expected JSON below is an object with a single field.
        new SelfServeHelper().openPageForResult(activity, "outstation_faqs", Collections.singletonMap("booking_id", "b1"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(55, started.requestCode);
        assertEquals(SelfServeActivity.class.getName(), intent.getComponent().getClassName());
        // For this key the query sets target, page, context and heading; the space in "Outstation
        // FAQs" is encoded as %20.
        assertEquals(BuildConfiguration.selfServeUrl + "?target=category&page=generic&context=outstation&heading=Outstation%20FAQs",
                intent.getStringExtra("url"));
        // The map is expected as compact JSON with no spaces, for example booking_id b1 gives
        // {"booking_id":"b1"}.
        assertEquals("{\"booking_id\":\"b1\"}", intent.getStringExtra("params"));
    }
}
