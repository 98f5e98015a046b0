/*
 * Holds the text and threshold for a screen that asks whom the booking is for, with choices for
 * oneself, someone else or a corporate account. Each public field is bound to its JSON key by
 * SerializedName.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class BFSEConfig {
   @SerializedName("header") public String Header;
   @SerializedName("sub_header") public String SubHeader;
   @SerializedName("cta_positive") public String PositiveCta;
   @SerializedName("cta_negative") public String NegativeCta;
   @SerializedName("myself") public String Myself;
   @SerializedName("someone") public String SomeoneElse;
   @SerializedName("footer") public String Footer;
   @SerializedName("corporate") public String Corporate;
   @SerializedName("corp_header") public String corpHeader;
   @SerializedName("sub_header_new_app") public String SubHeaderNew;
   /**
    * This stays at 0 when the key is missing from the JSON.
    */
   @SerializedName("distance_threshold") public int thresholdDistance;

}
