/*
 * Inflates the new_message layout and wraps its views, together with one mutable DataModel, in
 * ChatStripViews. It renders them several times to replay a driver message being cleared and
 * replaced within the same second. The main looper is then idled so that any posted hide or fade
 * runs to its end, and the test expects the container to be visible with the newer text.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import com.lorvinor.customer.R;
import com.lorvinor.customer.databinding.NewMessageBinding;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo;

/** Chat strip on the driver card: a driver's message shows even when it comes while the last one fades out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatStripUiRendererTest {

    @Test
    public void aMessageThatComesDuringTheFadeOutStaysShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewMessageBinding strip = NewMessageBinding.bind(LayoutInflater.from(activity).inflate(R.layout.new_message, null));
        ChatStripUiRenderer.DataModel data = new ChatStripUiRenderer.DataModel();
        data.setVisible(true);
        data.setSmartReply(new NewMessageInfo("Coming", null, null, null, null, false));
        // The first message is shown, and one second of idling lets it settle before the swap.
        render(strip, data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Clearing the reply and rendering starts the strip's hide; the next message is rendered
        // straight after, before the looper runs, so it arrives while that hide is still pending.
        data.setSmartReply(null);
        render(strip, data);
        data.setSmartReply(new NewMessageInfo("At the gate", null, null, null, null, false));
        render(strip, data);
        // Another second of idling lets the pending hide finish, and the assertions check that it
        // did not hide the newer message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, strip.newMessageContainer.getVisibility());
        assertEquals("At the gate", strip.tvNewMessage.getText().toString());
    }

    /**
     * The same DataModel instance goes into every call, so each render sees whatever the test last
     * set on it.
     */
    private static void render(NewMessageBinding strip, ChatStripUiRenderer.DataModel data) {
        ChatStripUiRenderer.ChatStripRenderer.render(new ChatStripUiRenderer.ChatStripViews(strip.rootLayout,
                strip.newMessageContainer, strip.tvNewMessage, strip.imgSend, strip.imgArrow, data,
                strip.smartReplyTextView, strip.smartReplySentView, strip.smartReplyContainer,
                strip.rightArrowView, strip.loader, false));
    }
}
