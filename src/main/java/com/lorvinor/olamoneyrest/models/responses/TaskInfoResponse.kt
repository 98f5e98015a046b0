/*
 * Groups the apps, device, SIM and SMS inbox sections of a task info response; each lives in a
 * private snake_case field reached only through the paired getter and setter below, and stays null
 * until set.
 */
package com.lorvinor.olamoneyrest.models.responses

class TaskInfoResponse {
    // Fields keep the snake_case names of the JSON keys
    private var apps_info: AppsInfoResponse? = null
    private var device_info: DeviceInfoResponse? = null
    private var sim_info: SimInfoResponse? = null
    private var sms_inbox: SmsInboxResponse? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun getAppsInfo(): AppsInfoResponse? = apps_info

    fun getDeviceInfo(): DeviceInfoResponse? = device_info

    fun getSimInfo(): SimInfoResponse? = sim_info

    fun getSmsInbox(): SmsInboxResponse? = sms_inbox

    /**
     * Puts value under name in additionalProperties; a name already present has its value
     * replaced.
     */
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

    fun setAppsInfo(appsInfo: AppsInfoResponse?) {
        apps_info = appsInfo
    }

    fun setDeviceInfo(deviceInfo: DeviceInfoResponse?) {
        device_info = deviceInfo
    }

    fun setSimInfo(simInfo: SimInfoResponse?) {
        sim_info = simInfo
    }

    fun setSmsInbox(smsInbox: SmsInboxResponse?) {
        sms_inbox = smsInbox
    }
}
