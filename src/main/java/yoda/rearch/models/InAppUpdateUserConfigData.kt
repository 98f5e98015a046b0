/*
 * Carries nullable in-app update switches: update off by default, dialog cancellable by default.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class InAppUpdateUserConfigData(

        @SerializedName("enable_in_app_update")
        val enableInAppUpdate: Boolean? = false,

        @SerializedName("in_app_dialog_cancellable")
        val isInAppDialogCancelable: Boolean? = true

)
