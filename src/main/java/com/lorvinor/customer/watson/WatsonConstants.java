/*
 * Lists the key names whose values WatsonLogger strips from logged request and response text.
 * WatsonLogger compiles one regular expression per entry in array order and applies them one after
 * another. As a result, a longer key such as coupon_code is removed before the shorter code
 * pattern runs, and access_token before token.
 */
package com.lorvinor.customer.watson;

public class WatsonConstants {

    // list of sensitive parameters to be removed from the request/response payloads
    public static final String[] sensitiveKeys = new String[]{
            "access_token",
            "refresh_token",
            "auth_refresh_token",
            "password",
            "email",
            "mobile",
            "device_id",
            "coupon_code",
            "login_id",
            "driver_mobile",
            "phoneNumber",
            "coupon_applied",
            "code_applied",
            "code",
            "passwd",
            "phone",
            "corp_email_id",
            "token",
            "title",
            "exp_yr",
            "exp_mon",
            "mask",
            "brand",
            "omOutBal",
            "omCrLimit",
            "name_on_card",
            "corp_id",
            "balance"
    };

}
