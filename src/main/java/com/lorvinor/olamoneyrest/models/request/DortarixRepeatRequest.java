package com.lorvinor.olamoneyrest.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Model class which defines a structure for repeat Payment request.
 */
public class DortarixRepeatRequest {

    public String vpa;

    public String cvv;

    public double amount;

    public String usecase;

    @SerializedName("payment_method_type") public String paymentMethodType;

    @SerializedName("payment_method") public String paymentMethod;

    /**
     * No constructor; every field is set directly, and vpa, cvv, amount and usecase keep their
     * names.
     */
    @SerializedName("card_token") public String cardToken;


}
