/*
 * Persists a BBPS complaint config as JSON in the default shared preferences under one key, tagged
 * with the session's complaint-list version, and reads either part back. Each reader parses the
 * stored JSON again on every call, so a reader returns null or an empty version until
 * getBBPSSupportCache has stored an entry.
 */
package com.lorvinor.olamoneyrest.models.responses

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

/**
 * Class to cache the support config for BBPS transaction issue reporting
 */
class BBPSSupportConfigCache(var version: String, var complaintConfig: ComplaintConfig) {

    companion object {

        var SUPPORT_CONFIG_KEY = "bbps_support_config"

        /**
         * This writes rather than reads. A null config stores nothing and returns null. Otherwise
         * the new entry replaces any earlier one, and apply() updates the in-memory preferences at
         * once while writing to disk in the background.
         */
        fun getBBPSSupportCache(context: Context, complaintConfig: ComplaintConfig?): BBPSSupportConfigCache? {
            complaintConfig?.let {
                val bbpsSupportConfigCache = BBPSSupportConfigCache(OMSessionInfo.getInstance().bbpsComplaintListVersion, complaintConfig)
                val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                val prefsEditor = sharedPreferences.edit()
                prefsEditor.putString(SUPPORT_CONFIG_KEY,Gson().toJson(bbpsSupportConfigCache))
                prefsEditor.apply()
                return bbpsSupportConfigCache
            }
            return null
        }

        fun getComplaintConfig(context: Context): ComplaintConfig? {
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val bbpsSupportConfigCache = Gson().fromJson(sharedPreferences.getString(SUPPORT_CONFIG_KEY,""),BBPSSupportConfigCache::class.java)
            return bbpsSupportConfigCache?.complaintConfig
        }

        /**
         * A missing entry, or one without a version, yields an empty string rather than null.
         */
        fun getVersion(context: Context): String {
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val bbpsSupportConfigCache = Gson().fromJson(sharedPreferences.getString(SUPPORT_CONFIG_KEY,""),BBPSSupportConfigCache::class.java)
            return bbpsSupportConfigCache?.version ?: ""
        }
    }
}
