package com.lorvinor.customer.config;

import com.lorvinor.customer.utils.constants.Environment;

import yoda.rearch.utils.SelfServeEndpoint;
import yoda.utils.ObjectsUtils;

public class BuildConfiguration {

    public static Environment environment = Environment.PROD;
    /**
     * The override is the setting backend.url (empty unless given), else both URLs resolve to the fallback; its
     * trailing "/" is what the path constants rely on.
     */
    public final static String apiBaseUrl = ObjectsUtils.isNotEmpty(System.getProperty("backend.url", "")) ? System.getProperty("backend.url") : "https://apps2.example/";
    public final static String baseUrl = ObjectsUtils.isNotEmpty(System.getProperty("backend.url", "")) ? System.getProperty("backend.url") : "https://apps2.example/";
    public final static String BASE_URL = baseUrl;
    /** The build's own help URL is the setting backend.url's (empty unless given), else the resolver's fallback. */
    public final static String selfServeUrl = SelfServeEndpoint.Companion.resolveUrl(ObjectsUtils.isNotEmpty(System.getProperty("backend.url", "")) ? System.getProperty("backend.url") + "self_serve/v1/" : "","https://help.example/self_serve/v1/");
    public final static String webAppsUrl = "https://webapps.example/";
    public final static String priorityInsertUrl = apiBaseUrl + "events/v1/priorityInsert";
    public static final String fleetUrl = webAppsUrl + "fleet/";
}
