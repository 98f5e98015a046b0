/*
 * Gson model of the postpaid dashboard response, with one field per JSON section named by its
 * SerializedName key. Any section missing from the JSON stays null.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.responses.CreditConsentData;

public class PostpaidDashboardResponse {
    @SerializedName("quick_action_section")
    public QuickActionSection mQuickActionSection;
    @SerializedName("welcome_section")
    public WelcomeSection welcomeSection;
    /**
     * Has no SerializedName, so the JSON key must be exactly "interruptions".
     */
    public Interruption[] interruptions;
    @SerializedName("used_amount_section")
    public UsedAmountSection usedAmountSection;
    @SerializedName("fixed_cycle_movement_tile")
    public FixedCycleSection fixedCycleSection;
    @SerializedName("promotion_tiles")
    public UpsellSection[] upsellSection;
    @SerializedName("nbfc_section")
    public NBFCSection nbfcSection;
    @SerializedName("si_section")
    public SISection siSection;
    @SerializedName("action_tile")
    public PaymentInstrument.InstrumentTile actionTile;
    @SerializedName("pay_section")
    public PaySection paySection;
    @SerializedName("how_it_works_section")
    public HowItWorksSection howItWorksSection;
    @SerializedName("help_section")
    public HelpSection helpSection;
    @SerializedName("bureau_consent_section")
    public CreditConsentData creditConsentData;
    /**
     * String array read from the "order" key; it stays null when the key is absent.
     */
    @SerializedName("order")
    public String[] order;
}
