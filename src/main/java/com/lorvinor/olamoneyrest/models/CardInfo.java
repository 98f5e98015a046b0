/*
 * Adds two Gson-mapped buttons, center_btn and toggle, to the fields inherited from OMUpsellTile.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class CardInfo extends OMUpsellTile {

    @SerializedName("center_btn")
    public NetworkButton mButton;

    @SerializedName("toggle")
    public NetworkButton toggle;

}
