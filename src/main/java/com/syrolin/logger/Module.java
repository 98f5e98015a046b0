/*
 * Five module constants, with ALL built by allOf and two explicit two-member sets.
 */
package com.syrolin.logger;

import java.util.EnumSet;

public enum Module {


    Connectivity,
    Platform,
    Olaplayserver,
    Olaplaysdk,
    Olaplayapp;


    public static final EnumSet<Module> ALL = EnumSet.allOf(Module.class);
    /**
     * Each set is a separate EnumSet holding exactly the two constants listed.
     */
    public static final EnumSet<Module> Connectivity_Platform= EnumSet.of(Connectivity, Platform);
    public static final EnumSet<Module> playsdk_Platform= EnumSet.of(Olaplaysdk, Platform);


}
