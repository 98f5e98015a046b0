/*
 * Holds non-null settings for a campaign banner: image URL, short description, text and background
 * colours, a loop flag and an integer delay.
 */
package com.lorvinor.customer.model.communication_hub

data class CampaignBanner(val image_url: String,
                          val short_desc: String,
                          val text_color: String,
                          val background_color: String,
                          val loop: Boolean,
                          val delay: Int) {

    // string form is labelled "Data"
    override fun toString(): String =
            "Data(image_url=$image_url, short_desc=$short_desc, text_color=$text_color, " +
                    "background_color=$background_color, loop=$loop, delay=$delay)"
}
