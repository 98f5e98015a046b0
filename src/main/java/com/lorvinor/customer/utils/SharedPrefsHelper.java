package com.lorvinor.customer.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Keeps a list of texts in the default preferences under a key, in its order. */
public final class SharedPrefsHelper {

    private SharedPrefsHelper() {
    }

    public static void saveList(Context context, String key, List<String> list) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, new JSONArray(list).toString())
                .apply();
    }

    /** The list kept under the key; empty when there is none. */
    public static ArrayList<String> getList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }
}
