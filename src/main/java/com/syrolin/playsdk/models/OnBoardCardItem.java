/*
 * Ties three card kinds to layout resource IDs and maps a type string to one of them.
 */
package com.syrolin.playsdk.models;

import com.syrolin.playsdk.LayoutRes;

public enum OnBoardCardItem
{
    WELCOME(LayoutRes.welcome_onboard_item_view),
    ENTERTAINMENT(LayoutRes.entertainment_onboard_item_view),
    WIFI(LayoutRes.wifi_onboard_item_view);

    private int layoutResId;

    OnBoardCardItem(int layoutResId)
    {
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId()
    {
        return layoutResId;
    }
    /**
     * Matching is exact and case-sensitive, so unknown strings such as "Wifi" fall back to
     * WELCOME; type must not be null, since a switch on a null String throws NullPointerException.
     */
    public static OnBoardCardItem getCardItem(String type)
    {
        switch (type)
        {
            case "welcome":
                return WELCOME;
            case "entertainment":
                return ENTERTAINMENT;
            case "wifi":
                return WIFI;

            default:
                return WELCOME;
        }
    }
}
