/*
 * Content provider that does no data work and is used only for its startup hooks. Before
 * attaching, it rejects a null ProviderInfo or the default authority. On creation it installs
 * Conscrypt as the highest-priority security provider. Every query, insert, update, delete and
 * type request returns null or zero.
 */
package com.sendbird.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.sendbird.android.log.Logger;

import java.security.Security;

import org.conscrypt.Conscrypt;

public class SendBirdInitProvider extends ContentProvider {
    /**
     * An authority equal to the default com.sendbird.android.sendbirdinitprovider means the
     * manifest placeholder for the application ID was not filled in. Startup then fails with an
     * IllegalStateException before the superclass attaches the provider.
     */
    private static void checkAuthority(ProviderInfo providerInfo) {
        if (providerInfo == null) {
            throw new NullPointerException("SendBirdInitProvider ProviderInfo cannot be null.");
        } else if ("com.sendbird.android.sendbirdinitprovider".equals(providerInfo.authority)) {
            throw new IllegalStateException("Incorrect provider authority in manifest. Most likely due to a missing applicationId variable in application's build.gradle.");
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        // The check runs before super.attachInfo, so a bad authority never reaches the base class.
        checkAuthority(providerInfo);
        super.attachInfo(context, providerInfo);
    }

    @Override
    public boolean onCreate() {
        Logger.log("onCreate: ");
        try {
            // Position 1 puts Conscrypt ahead of every platform provider for algorithm lookups. If
            // the Conscrypt classes are absent at runtime, the NoClassDefFoundError is logged with
            // its stack trace and startup goes on.
            Security.insertProviderAt(org.conscrypt.Conscrypt.newProvider(), 1);
            return false;
        } catch (NoClassDefFoundError error) {
            Logger.log("onCreate: " + Log.getStackTraceString(error));
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
