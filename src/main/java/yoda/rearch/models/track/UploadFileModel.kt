/*
 * Gson maps JSON "content" to raw bytes; data-class equality compares the array by reference.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class UploadFileModel(
    @SerializedName("content")
    val content: ByteArray?
)
