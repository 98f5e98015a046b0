// Stand-in for FcmConfig of the MoEngage SDK: whether MoEngage registers the FCM push token itself.
package com.moengage.core.config

class FcmConfig(val isRegistrationEnabled: Boolean)
