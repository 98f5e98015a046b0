/*
 * Renders one EtaChallengeZoneCard through an Epoxy controller into a RecyclerView and checks that
 * its title, description and call-to-action views show the texts its model was given. The list is
 * attached to the controller's adapter, the models are set, the main looper is drained, and the
 * list is laid out before its first child is read.
 */
package yoda.rearch.core.discoverycards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.airbnb.epoxy.SimpleEpoxyController;
import com.lorvinor.customer.R;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A challenge zone card put in a list shows its title, text and call to action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EtaChallengeZoneCardTest {

    @Test
    public void cardInAListShowsItsTexts() {
        // The card inflates under an AppCompat light theme wrapped around the application context,
        // as no activity supplies one here.
        ContextThemeWrapper context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        SimpleEpoxyController controller = new SimpleEpoxyController();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(controller.getAdapter());
        controller.setModels(Collections.singletonList(new EtaChallengeZoneCard_().setIdString("etaChallenge")
                .setUiModelData(new EtaChallengeZoneCard.ChallengeZoneUiModel("Beat the ETA", "Rides in 5 minutes",
                        "Know more", null, null))));
        // Draining the main looper runs any work the controller posted for setModels before the
        // list is laid out.
        shadowOf(Looper.getMainLooper()).idle();

        // Layout at a fixed 1080 by 1200 size creates the card's view, so getChildAt(0) finds it
        // as the only row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);

        View card = list.getChildAt(0);
        assertEquals("Beat the ETA", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Rides in 5 minutes", ((TextView) card.findViewById(R.id.description)).getText().toString());
        assertEquals("Know more", ((TextView) card.findViewById(R.id.cta)).getText().toString());
    }
}
