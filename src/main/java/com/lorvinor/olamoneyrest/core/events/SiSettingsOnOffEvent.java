/*
 * Holds one public SiUserInfoResponse field, null until a caller assigns it.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;

public class SiSettingsOnOffEvent {
    public SiUserInfoResponse userInfo;
}
