/*
 * Stand-in backend (see Backend): the push registration the app sends on its start (ConnectPushManager): the device's
 * push token, kept for the user who sent it (or the device, signed out), for pushes to reach it.
 */
package standin;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Push {

    /** The push token of each user (by id), or of a signed-out device (by its registration's own id). */
    final Map<String, String> registrations = new ConcurrentHashMap<>();
    private final Backend backend;

    Push(Backend backend) {
        this.backend = backend;
        backend.on("v3/user/update_registration", this::register);
    }

    /** PUT v3/user/update_registration: the token in registration_id kept; one without it is refused. */
    private Object register(Request request) {
        String token = request.param("registration_id");
        if (token == null || token.isEmpty()) return Collections.singletonMap("status", "FAILURE");
        Accounts.User user = backend.accounts.user(request);
        registrations.put(user != null ? user.id : token, token);
        return Collections.singletonMap("status", "SUCCESS");
    }
}
