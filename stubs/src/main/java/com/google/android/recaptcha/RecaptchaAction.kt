// Stand-in for RecaptchaAction of the reCAPTCHA Enterprise SDK: the name of the protected action.
package com.google.android.recaptcha

class RecaptchaAction private constructor(val action: String) {

    override fun equals(other: Any?): Boolean = other is RecaptchaAction && other.action == action

    override fun hashCode(): Int = action.hashCode()

    override fun toString(): String = "RecaptchaAction(action=$action)"

    companion object {
        @JvmField
        val LOGIN = RecaptchaAction("login")

        @JvmField
        val SIGNUP = RecaptchaAction("signup")

        @JvmStatic
        fun custom(customAction: String): RecaptchaAction = RecaptchaAction(customAction)
    }
}
