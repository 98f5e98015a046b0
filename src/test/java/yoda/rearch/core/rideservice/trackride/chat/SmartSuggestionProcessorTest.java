/*
 * Parses a fixed chat template set and checks SmartSuggestionProcessor.getSuggestions both with a
 * driver message and without one. The returned texts are joined with '|' so that the comparison
 * also checks their order.
 */
package yoda.rearch.core.rideservice.trackride.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import java.util.ArrayList;
import org.junit.Test;
import yoda.rearch.models.track.ChatTemplateResponseModel;
import yoda.rearch.models.track.MessageDetail;

/** In-ride chat: the quick replies offered to the rider, from the server's template set. */
public class SmartSuggestionProcessorTest {

    /**
     * The driver mapping uses keys such as onTheWay and clientLocated, while the calls pass
     * CALL_DRIVER and CLIENT_LOCATED. The expected results pair CALL_DRIVER with onTheWay. The id
     * "gone" has no message in the messages table.
     */
    private static final String TEMPLATES = "{\"version\":\"3\",\"messages\":{"
            + "\"m1\":{\"id\":\"m1\",\"text\":\"Where are you?\"},"
            + "\"m2\":{\"id\":\"m2\",\"text\":\"I am at the gate\"},"
            + "\"m3\":{\"id\":\"m3\",\"text\":\"Coming\"},"
            + "\"m4\":{\"id\":\"m4\",\"text\":\"Please wait\"}},"
            + "\"mapping\":{\"onTheWay\":{\"d1\":[\"m2\",\"gone\",\"m1\"]},\"clientLocated\":{\"d1\":[\"m3\"]}},"
            + "\"customerMapping\":{\"launch\":{\"onTheWay\":[\"m1\"]},\"noTemplate\":{\"onTheWay\":[\"m4\",\"m3\"]}}}";

    private final ChatTemplateResponseModel model = new Gson().fromJson(TEMPLATES, ChatTemplateResponseModel.class);

    private static String texts(ArrayList<MessageDetail> list) {
        StringBuilder b = new StringBuilder();
        for (MessageDetail d : list) b.append(d.getText()).append('|');
        return b.toString();
    }

    @Test
    public void repliesToTheDriversMessageFollowTheStateMappingInOrder() {
        // Under onTheWay, d1 lists m2, "gone" and m1; the expected result keeps m2 and m1 in that
        // order and leaves out the id that has no message.
        assertEquals("I am at the gate|Where are you?|",
                texts(SmartSuggestionProcessor.Companion.getSuggestions(model, "d1", "CALL_DRIVER", false)));
        assertEquals("Coming|", texts(SmartSuggestionProcessor.Companion.getSuggestions(model, "d1", "CLIENT_LOCATED", false)));
        // IN_TRIP has no mapping, and the result is an empty list, not null.
        assertTrue(SmartSuggestionProcessor.Companion.getSuggestions(model, "d1", "IN_TRIP", false).isEmpty());
    }

    @Test
    public void withoutADriverMessageTheLaunchOrNoTemplateSetIsUsed() {
        // A null driver id with the flag true takes customerMapping.launch.onTheWay, giving only
        // m1; an empty id with the flag false takes noTemplate, giving m4 and then m3.
        assertEquals("Where are you?|", texts(SmartSuggestionProcessor.Companion.getSuggestions(model, null, "CALL_DRIVER", true)));
        assertEquals("Please wait|Coming|", texts(SmartSuggestionProcessor.Companion.getSuggestions(model, "", "CALL_DRIVER", false)));
    }
}
