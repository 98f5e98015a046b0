/*
 * Models a Gson-parsed response holding a status, an email verification id, display text, a
 * message, a request type and a reason, with each snake_case JSON key mapped to a camelCase
 * property.
 */
package yoda.rearch.models.emailverification

import com.google.gson.annotations.SerializedName

/**
 * All six properties are nullable Strings, so a caller must handle any key the payload leaves out,
 * including status and emailVerificationId.
 */
data class TriggerEmailResponse(@SerializedName("status")
                                        val status: String?,
                                        @SerializedName("email_verification_id")
                                        val emailVerificationId: String?,
                                        @SerializedName("text")
                                        val text: String?,
                                        @SerializedName("message")
                                        val message: String?,
                                        @SerializedName("request_type")
                                        val requestType: String?,
                                        @SerializedName("reason")
                                        val reason: String?)
