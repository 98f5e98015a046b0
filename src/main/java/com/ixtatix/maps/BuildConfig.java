package com.ixtatix.maps;

/**
 * Build settings of the maps module.
 */
public final class BuildConfig {
    /**
     * Key of the maps module's own analytics account. Empty: the module sends its events only
     * through the tracker the host gives it.
     */
    public static final String MOENGAGE_API_KEY = "";
}
