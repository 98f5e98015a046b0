/* Stand-in backend (see Backend): the calls of account and engagement: profile, settings, referral, consent, inbox, help pages and the two-step intro, EV pre-booking. */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Account {

    /** What the stand-in keeps of a user beyond Accounts.User: the settings changed from the profile screens. */
    static final class Settings {
        final Accounts.User user;
        String mobile;
        String dialingCode;
        String password;          // as the app sends it (already encrypted by the app); compared as sent
        boolean twoFa;
        String tempEmail;
        boolean emailVerified;
        String referralCode;
        String appliedReferralCode;
        Boolean marketingConsent;
        final List<Map<String, Object>> invites = new ArrayList<>();
        /** The inbox messages sent to the user (the hub's feed), newest last. */
        final List<Map<String, Object>> inbox = new ArrayList<>();
        /** The in-app campaigns sent to the user, each shown over the app on the event it names. */
        final List<Map<String, Object>> inApp = new ArrayList<>();

        Settings(Accounts.User user) {
            this.user = user;
        }
    }

    /** A mobile number change waiting for its code. */
    private static final class PendingMobile {
        final Accounts.User user;
        final String dialingCode;
        final String mobile;
        final String code;

        PendingMobile(Accounts.User user, String dialingCode, String mobile, String code) {
            this.user = user;
            this.dialingCode = dialingCode;
            this.mobile = mobile;
            this.code = code;
        }
    }

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Settings> settings = new ConcurrentHashMap<>();
    private final Map<String, PendingMobile> pendingMobiles = new ConcurrentHashMap<>();
    /** Finance journeys by id: the steps done of the steps there are. */
    private final Map<String, int[]> journeys = new ConcurrentHashMap<>();

    Account(Backend backend) {
        this.backend = backend;
        // Profile and account settings
        // The profile call is answered by Home (the main screen's part); the account settings are added to its answer.
        Backend.Handler home = backend.route("v3/user/getProfile");
        backend.on("v3/user/getProfile", request -> profile(request, home));
        backend.on("v3/user/updateProfile", this::updateProfile);
        backend.on("v4/user/verify_otp/update", this::verifyMobile);
        backend.on("v4/user/get_email_verification_link", this::emailLink);
        backend.on("v4/user/set_password", this::setPassword);
        backend.on("v4/user/verify_password", this::verifyPassword);
        backend.on("v4/user/change_password", this::changePassword);
        backend.on("v4/user/resetPassword", this::resetPassword);
        backend.on("v4/user/update_multi_factor_authentication", this::twoFa);
        backend.on("v3/user/signout", this::signOut);
        // The legal pages, which the config and the profile name
        backend.on("legal/terms", request -> legalPage("Terms of service", "the terms on which you use the app and ride with us"));
        backend.on("legal/privacy", request -> legalPage("Privacy policy", "what we collect about you, why, and how you can see or delete it"));
        // Referral
        backend.on("v4/coupon/user_vouchers", this::referralTemplate);
        backend.on("v4/user/apply_referral_code", this::applyReferralCode);
        backend.on("v4/user/send_referrals", this::sendReferrals);
        // Marketing consent
        backend.on("v4/user/update_marketing_consents", this::consent);
        // Inbox: the hub's feed of the user's messages; a message is sent (as the campaign tool does) with a push
        backend.on("olaconnect/olacast/inbox/get_notifications/consumerapp", this::inbox);
        backend.on("olaconnect/olacast/inbox/send", this::sendMessage);
        // In-app messages: the rules of the user's campaigns; a campaign is sent as the campaign tool does
        backend.on("olaconnect/olacast/inapp/get_template/default", this::inAppRules);
        backend.on("olaconnect/olacast/inapp/send", this::sendInApp);
        backend.on("olaconnect/olacast/inapp/image", request -> PLACEHOLDER_IMAGE);
        // Electric pre-booking and its finance steps
        backend.on("electric/prebook", this::electricPage);
        backend.on("v1/ofs/loan_progress_info", this::loanProgress);
        backend.on("v1/ofs/step_progress", this::stepProgress);
        // Web pages: the bottom bar's web tab (Home lists it) opens its page from the config's entry for it
        Backend.Handler signIn = backend.route("v3/config/new");
        backend.on("v3/config/new", request -> config(request, signIn));
        backend.on("web/explore", this::explorePage);
        // The help (self-serve) pages, which the app posts the user's values to, and the two-step verification intro
        backend.on("self_serve/v1", this::helpPage);
        backend.on("2fa/intro", this::twoFaIntro);
        // The event SDK's config: the events it also sends at medium priority, in batches, every so many minutes
        backend.on("events/getConfig", request -> eventConfig());
    }

    private Settings of(Accounts.User user) {
        return settings.computeIfAbsent(user.id, id -> {
            Settings s = new Settings(user);
            s.mobile = user.mobile;
            s.dialingCode = user.dialingCode;
            s.emailVerified = user.email != null && !user.email.isEmpty();
            return s;
        });
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        return answer;
    }

    private static Map<String, Object> failure(String reason, String header, String text) {
        Map<String, Object> answer = status("FAILURE");
        answer.put("reason", reason);
        answer.put("header", header);
        answer.put("text", text);
        return answer;
    }

    private static Map<String, Object> unknownUser() {
        return failure("INVALID_USER", "Not signed in", "Sign in again to continue.");
    }

    @SuppressWarnings("unchecked")
    private Object profile(Request request, Backend.Handler home) throws Exception {
        Object base = home == null ? null : home.handle(request);
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return base != null ? base : unknownUser();
        Settings s = of(user);
        Map<String, Object> answer = base instanceof Map ? new LinkedHashMap<>((Map<String, Object>) base) : status("SUCCESS");
        Object given = answer.get("profile_details");
        Map<String, Object> details = given instanceof Map ? new LinkedHashMap<>((Map<String, Object>) given) : new LinkedHashMap<>();
        details.put("name", user.name);
        details.put("email", user.email);
        details.put("mobile", s.mobile);
        details.put("dialing_code", s.dialingCode);
        details.put("dialing_number", s.mobile);
        details.put("dummy_email", user.email == null || user.email.isEmpty());
        details.put("email_verified", s.emailVerified);
        details.put("temp_email", s.tempEmail);
        details.put("setup_pwd", s.password == null);
        details.put("2fa_enabled", s.twoFa);
        details.put("is_2fa_whitelisted_user", true);
        details.put("referral_code", referralCode(user));
        details.put("terms_of_service", backend.url() + "legal/terms");
        details.put("privacy_policy", backend.url() + "legal/privacy");
        answer.put("profile_details", details);
        // The electric pre-booking page that the side menu's OE item opens.
        Object attrs = answer.get("side_panel_items_attrs");
        Map<String, Object> items = attrs instanceof Map ? new LinkedHashMap<>((Map<String, Object>) attrs) : new LinkedHashMap<>();
        if (!items.containsKey("OE")) {
            Map<String, Object> electric = new LinkedHashMap<>();
            electric.put("name", "Electric pre-book");
            electric.put("url", backend.url() + "electric/prebook");
            items.put("OE", electric);
        }
        answer.put("side_panel_items_attrs", items);
        return answer;
    }

    /** The app config (answered by SignIn) with the web tab's entry: its page on the stand-in; and the stand-in's
     * scheme and host as the base the app may open pages from (it compares scheme and host only). */
    @SuppressWarnings("unchecked")
    private Object config(Request request, Backend.Handler signIn) throws Exception {
        Object base = signIn == null ? null : signIn.handle(request);
        Map<String, Object> answer = base instanceof Map ? new LinkedHashMap<>((Map<String, Object>) base) : status("SUCCESS");
        Object given = answer.get("bottom_nav_metadata");
        Map<String, Object> tabs = given instanceof Map ? new LinkedHashMap<>((Map<String, Object>) given) : new LinkedHashMap<>();
        Map<String, Object> web = new LinkedHashMap<>();
        web.put("redirection_url", backend.url() + "web/explore");
        tabs.put("web", web);
        answer.put("bottom_nav_metadata", tabs);
        answer.put("valid_base_url_list", List.of(backend.url().replaceFirst(":\\d+/$", "")));
        answer.put("terms_of_service", backend.url() + "legal/terms");
        answer.put("privacy_policy", backend.url() + "legal/privacy");
        return answer;
    }

    /** A legal page of the stand-in's. */
    private static Object legalPage(String title, String about) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>This page sets out "
                + about + ".</p></body></html>";
    }

    /** The rider's own sign-out: the session whose token the call carries ends (the token is refused afterwards). */
    private Object signOut(Request request) {
        Accounts.User user = backend.accounts.end(request);
        if (user == null) return unknownUser();
        Backend.log("signed out " + user.dialingCode + " " + user.mobile + ": session ended");
        return status("SUCCESS");
    }

    /** The web tab's page, for the signed-in user. */
    private Object explorePage(Request request) {
        Accounts.User user = backend.accounts.user(request);
        String name = user == null ? "there" : user.name;
        return "<html><head><title>Explore</title></head><body><h1>Hello " + name
                + "</h1><p>Rides, offers and more around you.</p></body></html>";
    }

    /** A help page: the heading the link gives (the outstation FAQs), else the page's own; for the user and the ride
     * the app posts. */
    private Object helpPage(Request request) {
        Accounts.User user = backend.accounts.user(request);
        String page = request.query.get("page");
        String heading = request.query.containsKey("heading") ? request.query.get("heading")
                : page == null ? "Help and support" : page.startsWith("myrides") ? "Help with your rides" : "Help";
        String booking = request.param("booking_id");
        return "<html><head><title>" + heading + "</title></head><body><h1>" + heading + "</h1><p>Hello "
                + (user == null ? "there" : user.name) + ", what can we help you with"
                + (booking == null ? "" : " on ride " + booking) + "?</p></body></html>";
    }

    /** The two-step verification intro, with where the user's setting stands. */
    private Object twoFaIntro(Request request) {
        Accounts.User user = backend.accounts.user(request);
        String state = user == null ? "" : "<p>It is " + (of(user).twoFa ? "on" : "off") + " for your account.</p>";
        return "<html><head><title>Two-step verification</title></head><body><h1>Two-step verification</h1>"
                + "<p>Sign in with your password as well as the code we send, so that only you can use your account.</p>"
                + state + "</body></html>";
    }

    /** No event goes out twice at medium priority here: the list is empty; batches of 10, every 15 minutes. */
    private static Object eventConfig() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("medium_priority_events", List.of());
        answer.put("batchSize", 10);
        answer.put("timeInterval", 15);
        return answer;
    }

    /** Name and number from the profile screens: an empty name is refused; a new number waits for its code. */
    private Object updateProfile(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return unknownUser();
        Settings s = of(user);
        String name = request.param("name");
        String mobile = request.param("mobile");
        String dialingCode = request.param("dialing_code");
        if (name == null || name.trim().isEmpty()) {
            return failure("INVALID_PARAMETERS", "Name missing", "Enter your name to save it.");
        }
        if (mobile != null && !mobile.isEmpty() && !mobile.equals(s.mobile)) {
            if (!mobile.matches("\\d{6,15}")) {
                return failure("INVALID_PARAMETERS", "Invalid number", "Enter a valid mobile number.");
            }
            Accounts.User other = backend.accounts.find(mobile);
            if (other != null && other != user) {
                return failure("MOBILE_EXISTS", "Number in use", "This number belongs to another account.");
            }
            String id = UUID.randomUUID().toString();
            String code = String.format("%04d", random.nextInt(10000));
            pendingMobiles.put(id, new PendingMobile(user, dialingCode != null ? dialingCode : s.dialingCode, mobile, code));
            Backend.log("code for " + mobile + ": " + code);
            user.name = name.trim();
            Map<String, Object> answer = status("SUCCESS");
            answer.put("request_type", "verification");
            answer.put("verification_id", id);
            return answer;
        }
        user.name = name.trim();
        Map<String, Object> answer = status("SUCCESS");
        answer.put("text", "Your name is saved.");
        return answer;
    }

    private Object verifyMobile(Request request) {
        PendingMobile pending = pendingMobiles.get(String.valueOf(request.param("verification_id")));
        if (pending == null) {
            return failure("INVALID_VERIFICATION", "Request expired", "Change the number again to get a new code.");
        }
        if (!pending.code.equals(request.param("code"))) {
            return failure("INVALID_OTP", "Wrong code", "The code you entered is not right.");
        }
        pendingMobiles.remove(request.param("verification_id"));
        Settings s = of(pending.user);
        s.mobile = pending.mobile;
        s.dialingCode = pending.dialingCode;
        backend.accounts.move(pending.user, pending.mobile);
        pending.user.dialingCode = pending.dialingCode;
        return status("SUCCESS");
    }

    private Object emailLink(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return unknownUser();
        String email = request.param("email_id");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return failure("INVALID_EMAIL", "Invalid e-mail", "Enter a valid e-mail address.");
        }
        of(user).tempEmail = email;
        Map<String, Object> answer = status("SUCCESS");
        answer.put("text", "We sent a link to " + email + ". Open it to verify the address.");
        return answer;
    }

    private Object setPassword(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return unknownUser();
        String password = request.param("password");
        if (password == null || password.isEmpty()) {
            return failure("INVALID_PARAMETERS", "Password missing", "Enter a password.");
        }
        of(user).password = password;
        Map<String, Object> answer = status("SUCCESS");
        answer.put("header", "Password set");
        answer.put("text", "Your password is set.");
        return answer;
    }

    private Object verifyPassword(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return Backend.refuse(400, unknownUser());
        String stored = of(user).password;
        if (stored == null || !stored.equals(request.param("password"))) {
            return Backend.refuse(400, failure("INCORRECT_PASSWORD", "Wrong password", "The password you entered is not right."));
        }
        return status("SUCCESS");
    }

    private Object changePassword(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return unknownUser();
        Settings s = of(user);
        if (s.password == null || !s.password.equals(request.param("current_password"))) {
            return failure("INCORRECT_PASSWORD", "Wrong password", "The current password is not right.");
        }
        String next = request.param("new_password");
        if (next == null || next.isEmpty()) {
            return failure("INVALID_PARAMETERS", "Password missing", "Enter a new password.");
        }
        s.password = next;
        return status("SUCCESS");
    }

    private Object resetPassword(Request request) {
        Accounts.User user = backend.accounts.find(request.param("mobile"));
        if (user == null) {
            return failure("INVALID_USER", "Unknown number", "No account has this number.");
        }
        Map<String, Object> answer = status("SUCCESS");
        answer.put("header", "Check your e-mail");
        answer.put("text", "We sent a link to reset your password to " + user.email + ".");
        answer.put("email", user.email);
        return answer;
    }

    private Object twoFa(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return Backend.refuse(400, unknownUser());
        of(user).twoFa = Boolean.parseBoolean(request.param("enable_multifactor_authentication"));
        return status("SUCCESS");
    }

    /** The user's own code: made once, from the name and a number. */
    private String referralCode(Accounts.User user) {
        Settings s = of(user);
        if (s.referralCode == null) {
            String letters = user.name == null ? "" : user.name.replaceAll("[^A-Za-z]", "").toUpperCase();
            s.referralCode = (letters.length() > 4 ? letters.substring(0, 4) : letters) + (100 + random.nextInt(900));
        }
        return s.referralCode;
    }

    private Accounts.User ownerOf(String code) {
        for (Settings s : settings.values()) {
            if (code.equalsIgnoreCase(s.referralCode)) return s.user;
        }
        return null;
    }

    /** The referral page: the user's code, what to share, the apply-a-code card and the invites so far. */
    private Object referralTemplate(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return unknownUser();
        Settings s = of(user);
        String code = referralCode(user);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("header", "Invite friends, earn rewards");
        answer.put("desc", List.of("Share your code " + code + " with a friend.",
                "Your friend gets a discount on the first ride.", "You get a reward when that ride is done."));
        answer.put("desc_header", "How it works");
        answer.put("share_header", "Share your code");
        answer.put("share_text", "Use my code " + code + " on your first ride.");
        answer.put("share_email_subject", "A ride on me");
        answer.put("referral_code", code);
        answer.put("earning_amount", String.valueOf(50 * completed(s)));
        answer.put("pending_amount", String.valueOf(50 * (s.invites.size() - completed(s))));
        Map<String, Object> apply = new LinkedHashMap<>();
        apply.put("header", "Have a referral code?");
        apply.put("desc", "Enter the code a friend shared with you.");
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("header", "Have a referral code?");
        card.put("desc", "Apply it to get your reward.");
        card.put("cta_text", "Apply code");
        card.put("apply_referral_code", apply);
        if (s.appliedReferralCode == null) {
            answer.put("apply_referral_code_card", card);
        }
        Map<String, Object> invites = new LinkedHashMap<>();
        invites.put("header", "My invites");
        invites.put("sub_header", s.invites.size() + " friends invited");
        invites.put("completed_invites", completed(s));
        invites.put("pending_invites", s.invites.size() - completed(s));
        invites.put("referees_details", s.invites);
        answer.put("my_invites", invites);
        return answer;
    }

    private static int completed(Settings s) {
        int done = 0;
        for (Map<String, Object> invite : s.invites) {
            if ("completed".equals(invite.get("status"))) done++;
        }
        return done;
    }

    /** A friend's code, once; the user's own code and unknown codes are refused. */
    private Object applyReferralCode(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return Backend.refuse(400, unknownUser());
        Settings s = of(user);
        String code = request.param("referral_code") == null ? "" : request.param("referral_code").trim();
        if (s.appliedReferralCode != null) {
            return Backend.refuse(400, failure("ALREADY_APPLIED", "Code already applied", "You have applied a referral code before."));
        }
        if (code.equalsIgnoreCase(s.referralCode)) {
            return Backend.refuse(400, failure("OWN_CODE", "That is your code", "Share your code with friends; you can't apply it yourself."));
        }
        Accounts.User owner = code.isEmpty() ? null : ownerOf(code);
        if (owner == null) {
            return Backend.refuse(400, failure("INVALID_CODE", "Invalid code", "The code " + code + " is not valid."));
        }
        s.appliedReferralCode = code.toUpperCase();
        Map<String, Object> invite = new HashMap<>();
        invite.put("name", user.name);
        invite.put("status", "pending");
        invite.put("display_text", "Joined with your code");
        of(owner).invites.add(invite);
        Map<String, Object> answer = status("SUCCESS");
        answer.put("header", "Code applied");
        answer.put("text", "Your reward from " + owner.name + "'s code is waiting for your first ride.");
        answer.put("referrer_type", "customer");
        return answer;
    }

    private Object sendReferrals(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return unknownUser();
        Map<String, Object> answer = status("SUCCESS");
        answer.put("text", "Invites sent.");
        return answer;
    }

    /** The choice from the consent screen, kept for the user; the answer names the next screen. */
    private Object consent(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return unknownUser();
        String value = request.param("consent");
        if (!"true".equals(value) && !"false".equals(value)) {
            return failure("INVALID_PARAMETERS", "Choose an option", "Say yes or no to offers.");
        }
        of(user).marketingConsent = Boolean.valueOf(value);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("text", Boolean.parseBoolean(value) ? "You will get our offers." : "You will not get offers.");
        answer.put("next_screen", Boolean.parseBoolean(value) ? "request_vouchers" : "home");
        return answer;
    }

    /** The hub's feed: the messages sent to the signed-in user. */
    private Object inbox(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return unknownUser();
        Map<String, Object> answer = status("SUCCESS");
        answer.put("hasNext", false);
        answer.put("content", new ArrayList<>(of(user).inbox));
        return answer;
    }

    /** A message to a user's inbox (mobile, title, text): kept for the feed; the answer is the data of the push
     * that tells the app to sync its inbox, which is also logged as sent. An unknown number or no title is refused. */
    private Object sendMessage(Request request) {
        Accounts.User user = backend.accounts.find(request.param("mobile"));
        if (user == null) return failure("INVALID_USER", "Unknown number", "No account has this number.");
        String title = request.param("title");
        if (title == null || title.trim().isEmpty()) {
            return failure("INVALID_PARAMETERS", "Title missing", "Give the message a title.");
        }
        long now = System.currentTimeMillis();
        String id = UUID.randomUUID().toString();
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("campaign_id", id);
        message.put("request_id", id);
        message.put("request_type", "inbox");
        message.put("title", title.trim());
        message.put("short_desc", request.param("text"));
        // The inbox's query lists campaigns tagged "trackride" that carry no tag of the tab shown.
        message.put("view_tag", List.of("trackride"));
        message.put("valid_from", now - 60_000L);
        message.put("valid_to", now + 30L * 24 * 3_600_000L);
        message.put("validity", List.of(Map.of("from", now - 60_000L, "to", now + 30L * 24 * 3_600_000L)));
        of(user).inbox.add(message);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("sId", "ola");
        push.put("ver", "2");
        push.put("tver", "t9");
        push.put("rId", id);
        push.put("message", "inbox_sync");
        Backend.log("push to " + user.dialingCode + " " + user.mobile + ": " + push);
        return push;
    }

    /** The rules of the signed-in user's in-app campaigns; for anyone else, none. */
    private Object inAppRules(Request request) {
        Accounts.User user = backend.accounts.user(request);
        Map<String, Object> answer = status("SUCCESS");
        answer.put("user_id", user == null ? null : user.id);
        answer.put("request_type", "inapp");
        answer.put("request_id", UUID.randomUUID().toString());
        answer.put("content", user == null ? List.of() : new ArrayList<>(of(user).inApp));
        return answer;
    }

    /** An in-app campaign for a user (mobile, title, text, event): a text dialog (type 3) with the placeholder
     * picture, shown once within a week when the app sends the event. An unknown number, no title or no event is
     * refused. */
    private Object sendInApp(Request request) {
        Accounts.User user = backend.accounts.find(request.param("mobile"));
        if (user == null) return failure("INVALID_USER", "Unknown number", "No account has this number.");
        String title = request.param("title");
        String event = request.param("event");
        if (title == null || title.trim().isEmpty() || event == null || event.trim().isEmpty()) {
            return failure("INVALID_PARAMETERS", "Title or event missing", "Give the message a title and the event that shows it.");
        }
        long now = System.currentTimeMillis();
        String id = UUID.randomUUID().toString();
        String from = String.valueOf(now - 60_000L);
        String to = String.valueOf(now + 7L * 24 * 3_600_000L);
        Map<String, Object> campaign = new LinkedHashMap<>();
        campaign.put("campaign_id", id);
        campaign.put("request_id", id);
        campaign.put("request_type", "inapp");
        campaign.put("campaign_type", "3");
        campaign.put("campaign_name", title.trim());
        campaign.put("image_url", backend.url() + "olaconnect/olacast/inapp/image");
        campaign.put("msg_title", title.trim());
        campaign.put("msg_desc", request.param("text"));
        campaign.put("valid_from", from);
        campaign.put("valid_to", to);
        campaign.put("triggers", List.of(Map.of("event", event.trim(), "attributes", List.of())));
        campaign.put("priority", "1");
        campaign.put("max_no_shows", "1");
        campaign.put("validity", List.of(Map.of("from", from, "to", to)));
        of(user).inApp.add(campaign);
        Map<String, Object> answer = status("SUCCESS");
        answer.put("campaign_id", id);
        return answer;
    }

    /** The in-app dialogs' picture: a plain placeholder, a 1x1 grey BMP (all its bytes are below 0x80, so it goes
     * out unchanged as a string). */
    private static final String PLACEHOLDER_IMAGE = new String(new char[] {
            'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,                  // file header: size 58, pixels at 54
            40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0,               // 1x1, one plane, 24 bits
            0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0x60, 0x60, 0x60, 0});                                          // the pixel, grey, padded to 4 bytes

    private Object electricPage(Request request) {
        Accounts.User user = backend.accounts.user(request);
        String name = user == null ? "there" : user.name;
        return "<html><head><title>Electric pre-book</title></head><body><h1>Hello " + name
                + "</h1><p>Reserve your electric scooter and choose how to pay for it.</p></body></html>";
    }

    /** Where a finance journey stands; a journey starts at step 1 of 4 when it is first asked about. */
    private Object loanProgress(Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (backend.accounts.user(request) == null) {
            answer.put("code", 0f);
            answer.put("message", "Sign in again to continue.");
            return answer;
        }
        String journey = request.param("journey_id");
        if (journey == null || journey.isEmpty()) {
            answer.put("code", 0f);
            answer.put("message", "No journey was given.");
            return answer;
        }
        int[] steps = journeys.computeIfAbsent(journey, id -> new int[] {1, 4});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("stepCount", steps[0]);
        data.put("totalSteps", steps[1]);
        answer.put("code", 200f);
        answer.put("message", "OK");
        answer.put("data", data);
        return answer;
    }

    private Object stepProgress(Request request) {
        String journey = request.header("x-journey-id");
        int[] steps = journey == null ? null : journeys.get(journey);
        if (steps == null) return failure("INVALID_JOURNEY", "Unknown journey", "This journey is not known.");
        steps[0] = Math.min(steps[1], (int) request.number("stepCount", steps[0]));
        return status("SUCCESS");
    }
}
