/*
 * Nine plain constants; their ordinals follow the declared order, with WTF last.
 */
package com.syrolin.logger;

public enum LogLevel {

    EXCEPTION, ERROR, DEBUG, ERROR_AND_DEBUG, ALL, WARNING, VERBOSE, INFO, WTF
}
