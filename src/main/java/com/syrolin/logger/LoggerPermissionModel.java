/*
 * Eight plain constants, some of which name combinations such as ERROR_AND_DEBUG.
 */
package com.syrolin.logger;

public enum  LoggerPermissionModel {

    EXCEPTION,ERROR,DEBUG,ERROR_AND_DEBUG,DEBUG_ERROR_EXCEPTION,INFO,INFO_ERROR_EXCEPTION,ALL
}
