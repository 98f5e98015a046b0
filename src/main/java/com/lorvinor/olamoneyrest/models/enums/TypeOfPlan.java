/*
 * Lists bill and recharge plan categories, each paired with the text used to look it up and to
 * print it. Lookup trims the input and compares it to that text without regard to case, and
 * toString returns the text rather than the constant name.
 */
package com.lorvinor.olamoneyrest.models.enums;

public enum TypeOfPlan {

    mobile("mobile"),
    datacard("datacard"),
    dth("dth"),
    metro("metro"),
    electricity("electricity"),
    gas("gas"),
    broadband("broadband"),
    cable_tv("cable_tv"),
    clubs_and_associations("clubs_and_associations"),
    credit_card("credit_card"),
    education_fees("education_fees"),
    fastag("fastag"),
    health_insurance("health_insurance"),
    hospital("hospital"),
    housing_society("housing_society"),
    insurance("insurance"),
    landline("landline"),
    life_insurance("life_insurance"),
    loan_repayment("loan_repayment"),
    lpg_gas("lpg_gas"),
    /**
     * Its text differs from its name: "lpg gas" resolves here, while "lpg_gas" resolves to
     * lpg_gas.
     */
    lpg("lpg gas"),
    municipal_services("municipal_services"),
    municipal_taxes("municipal_taxes"),
    subscription("subscription"),
    water("water"),
    mobile_postpaid("mobile_postpaid"),
    mobile_prepaid("mobile_prepaid"),

    /**
     * Its text is "ALL", compared without regard to case, so "all" also resolves here.
     */
    all("ALL");

    String mText;

    TypeOfPlan(String iText) {
        mText = iText;
    }

    public static TypeOfPlan getTypeOfPlanEnum(String planText) {

        for (TypeOfPlan enumObj : values()) {
            // planText must be non-null, since trim is called on it. For example, " lpg gas "
            // trims to "lpg gas" and returns lpg.
            if (enumObj.mText.equalsIgnoreCase(planText.trim())) {
                return enumObj;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return mText;
    }
}
