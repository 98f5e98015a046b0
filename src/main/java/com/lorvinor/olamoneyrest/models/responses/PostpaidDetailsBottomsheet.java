/*
 * Extends the upsell bottom sheet with a message header and a WhatsApp section that holds a
 * header, a message and an image URL from img_url.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.UpsellBottomsheet;

public class PostpaidDetailsBottomsheet extends UpsellBottomsheet {

    @SerializedName("whatsapp_section")
    public WhatsappSection whatsappSection;

    public static class WhatsappSection {
        public String message;

        @SerializedName("img_url")
        public String imgUrl;

        public String header;
    }

    @SerializedName("message_header")
    public String messageHeader;
}
