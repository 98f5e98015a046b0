/*
 * Seven single permissions, plus static EnumSet presets that combine them. ALL uses allOf, so it
 * picks up any constant that is added; the other presets list their members explicitly.
 */
package com.syrolin.logger;

import java.util.EnumSet;

public enum LoggerPermissions {

    DEBUG, ERROR, EXCEPTION, WARNING, VERBOSE, INFO, WTF;

    /**
     * EnumSet is mutable, so a change made through one of these shared static sets is seen by
     * every user.
     */
    public static final EnumSet<LoggerPermissions> ALL = EnumSet.allOf(LoggerPermissions.class);
    public static final EnumSet<LoggerPermissions> DEBUG_ERROR_EXCEPTION= EnumSet.of(DEBUG, ERROR, EXCEPTION);
    public static final EnumSet<LoggerPermissions> DEBUG_ERROR= EnumSet.of(DEBUG, ERROR);
    public static final EnumSet<LoggerPermissions> EXCPTION= EnumSet.of(EXCEPTION);
    public static final EnumSet<LoggerPermissions> ERR= EnumSet.of(ERROR);
    public static final EnumSet<LoggerPermissions> DBG= EnumSet.of(DEBUG);
    public static final EnumSet<LoggerPermissions> INFOS= EnumSet.of(INFO);
    public static final EnumSet<LoggerPermissions> INFOSANDERROR= EnumSet.of(INFO, ERROR);
    public static final EnumSet<LoggerPermissions> INFOSERROREXCEPTION= EnumSet.of(INFO, ERROR, EXCEPTION);

}
