package com.lorvinor.customer.app;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The data managers' Volley response cache, on disk in the given directory.
 */
public class OlaDiskBasedCache extends DiskBasedCache {

    public OlaDiskBasedCache(File rootDirectory) {
        super(rootDirectory);
    }
}
