/* Stand-in backend (see Backend): the calls of sign-in: config, session tokens, number and OTP, account creation. */
package standin;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SignIn {

    /** A session's lifetime, in ms from when it is handed out (the app stores it as an absolute time). */
    private static final long SESSION_MS = 24 * 3600_000L;
    /** Seconds the OTP screen counts down before it offers a resend or a call. */
    private static final int OTP_TIMER = 30;

    /** One number's verification: the code sent for it and, once the code is right, the key that signs it up. */
    private static final class Verification {
        final String id = UUID.randomUUID().toString();
        final String mobile;
        final String dialingCode;
        final String code;
        String authKey;
        /** The step the code led a known number to (booking, reactivate_flow, ivr, email_verification), or null. */
        String step;
        /** The e-mail sent to confirm the sign-in; whether the call was answered or the e-mail's link opened. */
        String emailId;
        boolean confirmed;

        Verification(String mobile, String dialingCode, String code) {
            this.mobile = mobile;
            this.dialingCode = dialingCode;
            this.code = code;
        }
    }

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Verification> verifications = new ConcurrentHashMap<>();
    /** The refresh tokens handed out, each with the number of its user ("" for a device's session before sign-in). */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    SignIn(Backend backend) {
        this.backend = backend;
        backend.on("v3/config/new", this::config);
        backend.on("v3/config/asset_config", request -> null);
        backend.on("v1/tokens/initialize", this::initializeTokens);
        backend.on("v1/tokens/refresh", this::refreshTokens);
        backend.on("v4/user/initiate_login_signup", this::initiate);
        backend.on("v3/user/call_user", this::callUser);
        backend.on("v4/user/verify_login_signup_otp", this::verifyOtp);
        backend.on("v4/user/create_user_account", this::createAccount);
        backend.on("v4/user/reactivate_account", this::reactivate);
        backend.on("v4/user/trigger_ivr", this::triggerIvr);
        backend.on("v4/user/get_ivr_status", this::ivrStatus);
        backend.on("v4/user/trigger_email", this::triggerEmail);
        backend.on("v4/user/confirm_email", this::confirmEmail);
        backend.on("v4/user/get_email_verification_status", this::emailStatus);
    }

    private Object config(Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("ivr_poll_duration", 5);
        answer.put("ivr_poll_timeout", 180);
        // The bottom tabs other than home open through an app link the main screen routes to the tab's screen.
        Map<String, Object> bottomNav = new LinkedHashMap<>();
        for (String tab : new String[] {"money", "insurance"}) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("redirection_url", "rideapp://app/launch?landing_page=omh&bottom_nav_id=" + tab);
            bottomNav.put(tab, entry);
        }
        answer.put("bottom_nav_metadata", bottomNav);
        return answer;
    }

    /** A first session for an install: anonymous until a user signs in on it. */
    private Object initializeTokens(Request request) {
        Map<String, Object> session = session(null);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("access_token", session.get("auth_token"));
        answer.put("session", session);
        return answer;
    }

    /** A new auth token for the session whose refresh token the call carries. */
    private Object refreshTokens(Request request) {
        String refreshToken = String.valueOf(request.param("auth_refresh_token"));
        String mobile = refreshTokens.remove(refreshToken);
        // a user's refresh token is one of the user's tokens, which stays with the account when its number changes
        Accounts.User user = mobile == null ? backend.accounts.user(request) : backend.accounts.ofToken(refreshToken);
        if (mobile == null && user == null) {
            return refuse("REFRESH_TOKEN_UNKNOWN", "Session expired", "Please sign in again.");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("request_type", "refresh");
        answer.put("session", session(user));
        return answer;
    }

    /** Sends a code for the number (printed on the log, as an SMS would bring it) and says whether it is new. */
    private Object initiate(Request request) {
        String mobile = request.param("mobile");
        String dialingCode = request.param("dialing_code");
        if (mobile == null || !mobile.matches("\\d{6,15}")) {
            return refuse("INVALID_MOBILE", "Invalid number", "Please enter a valid mobile number.");
        }
        Verification verification = new Verification(mobile, dialingCode == null ? "+91" : dialingCode,
                String.format("%04d", random.nextInt(10_000)));
        verifications.put(verification.id, verification);
        Backend.log("OTP for " + verification.dialingCode + " " + mobile + ": " + verification.code);
        Accounts.User user = backend.accounts.find(mobile);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("verification_id", verification.id);
        answer.put("timer", OTP_TIMER);
        answer.put("is_new_user", user == null);
        answer.put("is_known_device", user != null
                && (user.devices.isEmpty() || user.devices.contains(String.valueOf(request.param("android_id")))));
        answer.put("text", "Enter the 4-digit code sent to " + verification.dialingCode + " " + mobile);
        return answer;
    }

    /** "Get the code by call": the call (printed on the log) reads out the verification's code. */
    private Object callUser(Request request) {
        Verification verification = verifications.get(String.valueOf(request.param("verification_id")));
        if (verification == null || !verification.mobile.equals(request.param("mobile"))) {
            return Map.of("status", "FAILURE", "reason", "INVALID_VERIFICATION");
        }
        Backend.log("Call to " + verification.dialingCode + " " + verification.mobile + ": the code is "
                + verification.code);
        return Map.of("status", "SUCCESS", "verification_id", verification.id);
    }

    /** The right code signs a known number in and lets a new one sign up; a wrong one is refused. */
    private Object verifyOtp(Request request) {
        Verification verification = verifications.get(String.valueOf(request.param("verification_id")));
        if (verification == null || !verification.mobile.equals(request.param("mobile"))) {
            return refuse("INVALID_VERIFICATION", "Verification expired", "Please request a new OTP.");
        }
        if (!verification.code.equals(request.param("code"))) {
            return refuse("INVALID_OTP", "Incorrect OTP", "The OTP you entered is incorrect. Please try again.");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("login_allowed", true);
        answer.put("dialing_code", verification.dialingCode);
        Accounts.User user = backend.accounts.find(verification.mobile);
        if (user == null) {
            verification.authKey = UUID.randomUUID().toString();
            answer.put("next_screen", "signup");
            answer.put("auth_key", verification.authKey);
            answer.put("epoch_time", String.valueOf(System.currentTimeMillis()));
            return answer;
        }
        String device = String.valueOf(request.param("android_id"));
        if (user.forgetRequested) {
            answer.put("next_screen", "rtf_flow");
            answer.put("rtf_info", Map.of("status", "requested", "title", "Account deletion requested",
                    "message", "Your request to delete this account is being processed. Contact support to cancel"
                            + " it."));
            return answer;
        }
        verification.authKey = UUID.randomUUID().toString();
        answer.put("auth_key", verification.authKey);
        if (user.deactivated) {
            verification.step = "reactivate_flow";
            answer.put("reactivate_info", Map.of("header", "Welcome back, " + user.name,
                    "text", "This account was deactivated. Reactivate it to go on.", "cta_text", "REACTIVATE"));
        } else if (!user.devices.isEmpty() && !user.devices.contains(device)) {
            verification.step = user.email.isEmpty() ? "ivr" : "email_verification";
            if (!user.email.isEmpty()) {
                answer.put("email_verification_screen_details", Map.of("masked_email", masked(user.email)));
            }
        } else {
            verifications.remove(verification.id);
            answer.remove("auth_key");
            verification.step = "booking";
            user.devices.add(device);
            answer.put("phone", user.mobile);
            putUser(answer, user);
        }
        answer.put("next_screen", verification.step);
        return answer;
    }

    /** A deactivated account, its number verified, is active again and signed in. */
    private Object reactivate(Request request) {
        Verification verification = stepOf(request, "reactivate_flow");
        if (verification == null) {
            return refuse("INVALID_AUTH_KEY", "Verification expired", "Please verify your number again.");
        }
        verifications.remove(verification.id);
        Accounts.User user = backend.accounts.find(verification.mobile);
        user.deactivated = false;
        user.devices.add(String.valueOf(request.param("android_id")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("phone", user.mobile);
        putUser(answer, user);
        return answer;
    }

    /** Calls the number (printed on the log) to confirm a sign-in on a new device. */
    private Object triggerIvr(Request request) {
        Verification verification = verifications.get(String.valueOf(request.param("verification_id")));
        if (verification == null || !"ivr".equals(verification.step)) {
            return refuse("INVALID_VERIFICATION", "Call failed", "Please verify your number again.");
        }
        Backend.log("IVR call to " + verification.dialingCode + " " + verification.mobile
                + ": answered, sign-in confirmed");
        verification.confirmed = true;
        return null;
    }

    /** The call's outcome: once answered, the user signed in. */
    private Object ivrStatus(Request request) {
        Verification verification = stepOf(request, "ivr");
        if (verification == null || !verification.confirmed) {
            return Map.of("status", "WAITING");
        }
        return signedIn(verification, request, "num", "email_id");
    }

    /** Sends the e-mail whose link (printed on the log) confirms a sign-in on a new device. */
    private Object triggerEmail(Request request) {
        Verification verification = verifications.get(String.valueOf(request.param("verification_id")));
        if (verification == null || !"email_verification".equals(verification.step)) {
            return refuse("INVALID_VERIFICATION", "E-mail not sent", "Please verify your number again.");
        }
        verification.emailId = UUID.randomUUID().toString();
        Backend.log("E-mail to " + backend.accounts.find(verification.mobile).email + ": open " + backend.url()
                + "v4/user/confirm_email?id=" + verification.emailId + " to confirm the sign-in");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("email_verification_id", verification.emailId);
        return answer;
    }

    /** The link of the e-mail: opening it confirms the sign-in. */
    private Object confirmEmail(Request request) {
        for (Verification verification : verifications.values()) {
            if (verification.emailId != null && verification.emailId.equals(request.param("id"))) {
                verification.confirmed = true;
                return "Sign-in confirmed. Go back to the app.";
            }
        }
        return refuse("INVALID_LINK", "Link expired", "This link is no longer valid.");
    }

    /** The e-mail's outcome: waiting until its link is opened, then the user signed in. */
    private Object emailStatus(Request request) {
        Verification verification = stepOf(request, "email_verification");
        if (verification == null
                || !String.valueOf(verification.emailId).equals(request.param("email_verification_id"))) {
            return refuse("INVALID_VERIFICATION", "Verification expired", "Please verify your number again.");
        }
        if (!verification.confirmed) {
            return Map.of("status", "WAITING");
        }
        return signedIn(verification, request, "phone", "email");
    }

    /** The verification at the step given whose auth key the call carries, or null. */
    private Verification stepOf(Request request, String step) {
        String authKey = request.param("auth_key");
        for (Verification verification : verifications.values()) {
            if (step.equals(verification.step) && verification.authKey != null
                    && verification.authKey.equals(authKey)) {
                return verification;
            }
        }
        return null;
    }

    /** Ends a verification: the device is the user's now, and the answer carries the user and a session. */
    private Object signedIn(Verification verification, Request request, String phoneKey, String emailKey) {
        verifications.remove(verification.id);
        Accounts.User user = backend.accounts.find(verification.mobile);
        user.devices.add(String.valueOf(request.param("android_id")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        putUser(answer, user);
        answer.put(phoneKey, user.mobile);
        answer.put(emailKey, user.email);
        return answer;
    }

    private static String masked(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "*".repeat(at - 1) + email.substring(at);
    }

    /** Stores the user of a verified new number with the name (required) and e-mail given. */
    private Object createAccount(Request request) {
        Verification verification = verifications.get(String.valueOf(request.param("verification_id")));
        if (verification == null || verification.authKey == null
                || !verification.authKey.equals(request.param("auth_key"))
                || !verification.mobile.equals(request.param("mobile"))) {
            return refuse("INVALID_VERIFICATION", "Verification expired", "Please verify your number again.");
        }
        String name = request.param("name");
        if (name == null || name.trim().isEmpty()) {
            return refuse("INVALID_NAME", "Name required", "Please enter your name.");
        }
        verifications.remove(verification.id);
        Accounts.User user = backend.accounts.create(verification.mobile);
        user.dialingCode = verification.dialingCode;
        user.name = name.trim();
        user.email = request.param("email") == null ? "" : request.param("email").trim();
        user.devices.add(String.valueOf(request.param("android_id")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        putUser(answer, user);
        answer.put("mobile", user.mobile);
        answer.put("verified", true);
        if (!"true".equals(request.param("marketing_acceptance"))) {
            Map<String, Object> consent = new LinkedHashMap<>();
            consent.put("header", "Stay in the loop");
            consent.put("text", "Get offers and ride updates by SMS, e-mail and notifications.");
            consent.put("marketing_positive", "Yes, keep me posted");
            consent.put("marketing_negative", "No, thanks");
            answer.put("gamification_launch_payload", Map.of("consent", consent));
        }
        return answer;
    }

    private void putUser(Map<String, Object> answer, Accounts.User user) {
        answer.put("user_id", user.id);
        answer.put("ext_user_id", user.extId);
        answer.put("name", user.name);
        answer.put("email", user.email);
        answer.put("dialing_code", user.dialingCode);
        answer.put("session", session(user));
    }

    /** Session tokens: the user's, or for no user a device's own. */
    private Map<String, Object> session(Accounts.User user) {
        Map<String, Object> session = new LinkedHashMap<>();
        String refreshToken = user == null ? token() : backend.accounts.token(user);
        refreshTokens.put(refreshToken, user == null ? "" : user.mobile);
        session.put("auth_token", user == null ? token() : backend.accounts.token(user));
        session.put("refresh_token", refreshToken);
        session.put("expiry", SESSION_MS);
        return session;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Object refuse(String reason, String header, String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "FAILURE");
        answer.put("reason", reason);
        answer.put("header", header);
        answer.put("text", text);
        return Backend.refuse(400, answer);
    }
}
