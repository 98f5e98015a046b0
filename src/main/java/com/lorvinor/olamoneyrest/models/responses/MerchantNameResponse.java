/*
 * Carries a merchant's name and the status of the lookup.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class MerchantNameResponse {
    public String name;
    public String status;
}
