/*
 * Lists current and upcoming partners, each list paired with its own URL, plus a status.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Partner;

import java.util.List;

public class MerchantPartnerIconResponse {

    public List<Partner> partners;
    public List<Partner> upcomingPartners;
    public String partnersUrl;
    public String upcomingPartnersUrl;
    public String status;
}
