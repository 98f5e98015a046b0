/*
 * The stand-in's answers to the share ride calls (v3/share/...) of the older share screens. The stand-in books no share
 * rides (its booking answers city, outstation and rental rides), so it tracks none: a share ride asked for is refused
 * as not found, and the track ride screen leaves.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

final class Share {

    private final Backend backend;

    Share(Backend backend) {
        this.backend = backend;
        backend.on("v3/share/ride/track", this::trackRide);
    }

    private Object trackRide(Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "FAILURE");
        if (backend.accounts.user(request) == null) {
            answer.put("text", "Sign in again to see your ride.");
        } else {
            String bookingId = request.param("booking_id");
            answer.put("text", bookingId == null || bookingId.isEmpty() ? "No ride was named."
                    : "There is no share ride " + bookingId + ".");
        }
        return answer;
    }
}
