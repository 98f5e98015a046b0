/*
 * Holds one feature entry's texts, icon and Lottie URLs, tag, colours and info key, with its own
 * presence check.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import yoda.extensions.hasText

/**
 * Unlike its sibling models this class does not implement Validatable, so isValid is not an
 * override and callers must call it directly; an item passes when either text or subText passes
 * hasText, and the icon, Lottie, tag, colour and info key fields play no part.
 */
data class FeaturesItem(@SerializedName("text") val text: String?,
                                     @SerializedName("sub_text") val subText: String?,
                                     @SerializedName("icon_url") val iconUrl: String?,
                                     @SerializedName("lottie_url") val lottieUrl: String?,
                                     @SerializedName("tag") val tag: String?,
                                     @SerializedName("text_color") val textColor: String?,
                                     @SerializedName("bg_color") val backgroundColor: String?,
                                     @SerializedName("info_key") val infoKey: String?,
                                     @SerializedName("coin_lottie") val coinLottie: String?,
                                     @SerializedName("button_lottie") val buttonLottie: String?
) {
    //Validator function to check if data is present.
    fun isValid(): Boolean = text.hasText() || subText.hasText()
}
