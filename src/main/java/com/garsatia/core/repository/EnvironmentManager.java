/*
 * Derives the API base URL from a publishable key. Keys without the expected prefix, with fewer
 * than two underscore-separated parts after it, or whose next-to-last part is "test" or "live" get
 * the default live URL. Any other next-to-last part becomes a URL-encoded subdomain.
 */
package com.garsatia.core.repository;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public final class EnvironmentManager {

    public static final EnvironmentManager INSTANCE = new EnvironmentManager();

    private EnvironmentManager() {}

    public final String getApiUrl(String publishableKey) {
        if (!publishableKey.startsWith(PUBLISHABLE_KEY)) {
            return API_URL;
        }
        List<String> keySegments = Arrays.asList(publishableKey.substring(PUBLISHABLE_KEY.length())
            .split("_", -1));

        // The environment is the segment just before the last one
        int nextToLastIndex = Math.max(0, keySegments.size() - BEFORE_API_KEY_INDEX);
        String environmentSegment = keySegments.get(nextToLastIndex);

        if (keySegments.size() < BEFORE_API_KEY_INDEX ||
            environmentSegment.equals(TEST) ||
            environmentSegment.equals(LIVE)
        ) {
            return API_URL;
        }

        String escaped;
        try {
            escaped = URLEncoder.encode(environmentSegment, UTF8);
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        return "https://" + escaped + ".garsatia.click/v2/";
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String PUBLISHABLE_KEY = "publishable_key_";
    private static final String LIVE = "live";
    private static final String TEST = "test";
    private static final String UTF8 = "UTF-8";

    private static final String API_URL = "https://live.garsatia.click/v2/";

    private static final int BEFORE_API_KEY_INDEX = 2;
}
