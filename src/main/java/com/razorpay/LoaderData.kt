package com.razorpay

/** The step in progress and its message, sent with a LOADER_DATA action. */
data class LoaderData(val type: LoaderDataEnum, val message: String)
