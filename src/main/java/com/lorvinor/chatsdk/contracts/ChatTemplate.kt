/*
 * Immutable chat entry combining text, a MessageStatus and template fields.
 */
package com.lorvinor.chatsdk.contracts

data class ChatTemplate(val isSender: Boolean, val message: String?, val header: String?,
                        val status: MessageStatus, val templateId: String?, val state: String?,
                        val contentType: String?, val url: String?) {

    /**
     * Secondary constructor omitting header, contentType and url, which it sets to null.
     */
    constructor(isSender: Boolean, message: String?, status: MessageStatus,
                templateId: String?, state: String?) : this(isSender, message, null, status, templateId, state, null, null)
}
