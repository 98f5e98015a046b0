/*
 * Mutable holder of session flags, a status string and a launch time, with no logic of its own.
 */
package yoda.rearch.session

class SessionData {
    var status = ""
    var appLaunchState: Boolean = false
    var appLaunchTime: Long = 0
    var inAppUpdateUiRequested: Boolean = false
    var fetchInstrumentList: Boolean = false
    var isSignupDelayPending: Boolean = false
}
