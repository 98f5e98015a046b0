/*
 * Groups a user's soft-block state: whitelist flag, remaining amount, display limit, a string map
 * of app info, a state string, and both text and styled configs.
 */
package com.lorvinor.olamoneyrest.models;

import java.util.HashMap;

public class SoftBlockAttributes {
    public boolean softBlockWhitelisted;
    public long softBlockRemainingAmount;
    public int softBlockDisplayLimit;
    public HashMap<String,String> appInfo;
    public String softBlockState;
    public SoftBlockConfig softBlockConfig;
    public SoftBlockUiConfig softBlockUiConfig;
}
