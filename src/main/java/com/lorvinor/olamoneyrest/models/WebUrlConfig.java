package com.lorvinor.olamoneyrest.models;

import java.util.List;

public class WebUrlConfig {

    /**
     * Plain field names, so the JSON keys are whitelistedHosts and ignore.
     */
    public List<String> whitelistedHosts;
    public IgnorableUrl ignore;

    /**
     * Defines model structure to store the ignorable urls.
     */
    public static class IgnorableUrl {

        public List<String> host;
        public List<String> suffix;

    }
}
