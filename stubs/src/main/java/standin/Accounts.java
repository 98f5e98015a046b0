/* Stand-in backend (see Backend): the users it knows, by number, and the session tokens it has handed out. */
package standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Accounts {

    public static final class User {
        public final String id;
        public final String extId;
        public String mobile;
        public String dialingCode = "+91";
        public String name = "";
        public String email = "";
        /** Deactivated: signing in offers to reactivate the account. */
        public boolean deactivated;
        /** A request to forget the account is pending: signing in shows the account blocked meanwhile. */
        public boolean forgetRequested;
        /** Card tokenisation is on for the account: a tap on a payment method makes it the default. */
        public boolean cardTokenization;
        /** The devices (android_id) the user signed in on; on another, the sign-in is confirmed by e-mail or call. */
        public final Set<String> devices = ConcurrentHashMap.newKeySet();

        User(String id, String mobile) {
            this.id = id;
            this.extId = UUID.randomUUID().toString();
            this.mobile = mobile;
        }
    }

    private final AtomicLong ids = new AtomicLong(1000 + (System.nanoTime() & 0xffff));
    private final Map<String, User> byMobile = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();

    public User find(String mobile) {
        return mobile == null ? null : byMobile.get(mobile);
    }

    public User create(String mobile) {
        return byMobile.computeIfAbsent(mobile, m -> new User(String.valueOf(ids.incrementAndGet()), m));
    }

    /** A new session token for the user. */
    public String token(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, user);
        return token;
    }

    /** The user of a session token, or null. */
    public User ofToken(String token) {
        return byToken.get(token);
    }

    /** Ends the session of a call: the tokens it carries are refused afterwards. The user whose it was, or null. */
    public User end(Request request) {
        User user = null;
        for (List<String> values : request.headers.values()) {
            for (String value : values) {
                String[] words = value.trim().split("\\s+");
                User ended = byToken.remove(words[words.length - 1]);
                if (ended != null) user = ended;
            }
        }
        return user;
    }

    /** Moves the user to a new number: signing in with it reaches the same account, and the old number is free. */
    public void move(User user, String mobile) {
        byMobile.remove(user.mobile, user);
        user.mobile = mobile;
        byMobile.put(mobile, user);
    }

    /** The signed-in user of a call: the one whose token is in a header or a value of the call, or null. */
    public User user(Request request) {
        for (List<String> values : request.headers.values()) {
            for (String value : values) {
                User user = fromValue(value);
                if (user != null) return user;
            }
        }
        for (Map<String, String> values : List.of(request.query, request.form)) {
            for (String value : values.values()) {
                User user = fromValue(value);
                if (user != null) return user;
            }
        }
        String userId = request.param("user_id");
        if (userId != null) {
            for (User user : byMobile.values()) {
                if (user.id.equals(userId) || user.extId.equals(userId)) return user;
            }
        }
        return null;
    }

    private User fromValue(String value) {
        if (value == null) return null;
        String[] words = value.trim().split("\\s+");
        return byToken.get(words[words.length - 1]);
    }
}
