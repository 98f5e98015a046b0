/*
 * Four public string fields that NetworkModel nests as its request part.
 */
package com.lorvinor.customer.watson.model;

public class WatsonRequestInfo {
    public String auth_refresh_token;
    public String login_id;
    public String category_id;
    public String params;
}
