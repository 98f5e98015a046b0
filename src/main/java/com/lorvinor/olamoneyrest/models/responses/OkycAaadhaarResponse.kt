/*
 * Gson annotations map the status, error_header, message and error_code keys onto four strings;
 * equality compares all four.
 */
package com.lorvinor.olamoneyrest.models.responses

import com.google.gson.annotations.SerializedName

data class OkycAaadhaarResponse (

	@SerializedName("status") var status : String,
	@SerializedName("error_header") var error_header : String,
	@SerializedName("message") var message : String,
	@SerializedName("error_code") var error_code : String
)
