package yoda.rearch.models.pass

import com.google.gson.annotations.SerializedName

/**
 * The pass page as the server answers it: the pass's rows, its savings, the buy or renew button and, for a
 * subscribed pass, what cancelling it asks.
 */
class PassDetails {
    @SerializedName("package_id")
    var packageId: String? = null
    @SerializedName("pass_active")
    var isPassActive: Boolean = false
    @SerializedName("pass_meta_data")
    var passMetaData: List<PassMetaData>? = null
    @SerializedName("cta_text")
    var ctaText: String? = null
    @SerializedName("cta_amount_text")
    var ctaAmountText: String? = null
    @SerializedName("ola_money_applicable")
    var olaMoneyApplicable: Boolean = false
    var savings: PassSavings? = null
    @SerializedName("cancel_subscription")
    var cancelSubscription: PassCancelSubscription? = null
}

/** One row of the pass page: a heading and its text. */
class PassMetaData {
    var title: String? = null
    var text: String? = null
}

/** The savings line; the part between the two <b> markers is shown in bold. */
class PassSavings {
    var text: String = ""
}

class PassCancelSubscription {
    @SerializedName("header_text")
    var headerText: String? = null
    @SerializedName("sub_header_text")
    var subHeaderText: String? = null
    @SerializedName("image_url")
    var imageUrl: String? = null
    @SerializedName("negative_cta_text")
    var negativeCtaText: String? = null
    @SerializedName("positive_cta_text")
    var positiveCtaText: String? = null
}

/** The app config's texts for the pass purchase result dialogs. */
class PassConfigData {
    @SerializedName("pass_success_message")
    var passSuccessMessage: PassMessage? = null
    @SerializedName("pass_failure_message")
    var passFailureMessage: PassMessage? = null
}

class PassMessage {
    var header: String? = null
    var message: String? = null
}
