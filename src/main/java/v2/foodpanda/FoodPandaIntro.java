package v2.foodpanda;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The first-use intro of food delivery on the booking screen (from the app config): its text and
 * call to action. A tap on the CTA is tracked and ends the intro for the session.
 */
public class FoodPandaIntro {

    private static boolean ctaClicked;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    @SerializedName("cta_text")
    public String ctaText;

    public static void onCtaClicked() {
        ctaClicked = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "booking_screen");
        Analytics.trackEvent("fp_intro_cta_clicked", params);
    }

    /** False once its CTA was tapped. */
    public static boolean isPending() {
        return !ctaClicked;
    }
}
