package v2.foodpanda.entry.session;

/**
 * The Food Panda session of the user: its token and user id.
 */
public class FoodPandaSession {

    private String token;
    private String userId;

    public FoodPandaSession(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
