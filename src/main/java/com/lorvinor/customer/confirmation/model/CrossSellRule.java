package com.lorvinor.customer.confirmation.model;

import com.google.gson.annotations.SerializedName;

/**
 * One condition of a cross-sell rule: an operator ("lt", "lte", "gt", "gte" or "eq") and the
 * value it compares with. The key it stands under names what is compared (see CrossSellHelper).
 */
public class CrossSellRule {

    @SerializedName("operator")
    public String operator;

    @SerializedName("value")
    public String value;

    @Override
    public String toString() {
        return operator + " " + value;
    }
}
