package yoda.rearch.navigation.core.model;

import android.os.Bundle;

/**
 * Navigation result is for the data and result code that can be passed while doing navigation.
 */
public class NavResult {
    /**
     * Result code of the data
     */
    public int  resultCode = 0;

    /**
     * message starts empty rather than null. requestCode defaults to 0 and data to null.
     */
    public String message = "";

    /**
     * Data object
     */
    public Bundle data;

    /**
     * Request code.
     */
    public int requestCode;
}
