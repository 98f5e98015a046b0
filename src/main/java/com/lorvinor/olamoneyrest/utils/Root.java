package com.lorvinor.olamoneyrest.utils;

/**
 * Holds two fixed filesystem paths of an su binary in a private constant.
 */
public class Root {

    private final static String[] suBinaryPaths =
            {
                    "/system/bin/su"
                    , "/system/xbin/su"
            };


}
