/*
 * Holds one public, static, mutable list of strings that all code shares.
 */
package com.lorvinor.communicationhub.utils;

import java.util.ArrayList;

public class HubConstants {

    public static ArrayList<String> hubStringList;
}
