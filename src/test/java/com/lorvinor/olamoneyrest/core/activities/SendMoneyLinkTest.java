/*
 * Starts the P2P screen with a bare intent, with no type or kyc_shown extras, for a user signed in
 * on the StandIn backend. It enters that user's own number and submits it with the Done action.
 * The test passes once the screen's text contains the own-number message.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.StringIds;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Send money opened by the p2p link, which starts the screen without a "type": the user's own number is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SendMoneyLinkTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void theP2pLinkRefusesTheUsersOwnNumber() throws Exception {
        StandIn.signIn(backend, "9876500053", "Nila Shah");
        Activity p2p = Robolectric.buildActivity(P2PActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), P2PActivity.class)).setup().get();
        idle();
        EditText phone = p2p.findViewById(R.id.phoneInput);
        phone.setText("9876500053");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The message is read from resources through StringIds rather than written out, so a
        // change of wording there still matches.
        String own = p2p.getString(StringIds.ownNumberMessage);
        waitFor(() -> texts(p2p.getWindow().getDecorView()).contains(own));
    }
}
