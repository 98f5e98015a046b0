/*
 * Fixes which card-form fields each form code uses: F1 holder name, nickname and zip code, F2 name
 * and nickname, F3 name and zip code, F4 name only.
 */
package com.lorvinor.customer.payments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AddCardUtils {
    private static final String[] ALL_FIELDS = {
            "CARD_HOLDER_NAME", "NICK_NAME", "ZIP_CODE"
    };
    private static final String[] NAME_NICK_FIELDS = {
            "CARD_HOLDER_NAME", "NICK_NAME"
    };
    private static final String[] NAME_ZIP_FIELDS = {
            "CARD_HOLDER_NAME", "ZIP_CODE"
    };
    private static final String[] NAME_ONLY_FIELDS = {
            "CARD_HOLDER_NAME"
    };
    /**
     * Built once when the class loads; the getters return these same instances, so any change a
     * caller makes is seen by every later caller and by FORM_FIELDS.
     */
    private static final ArrayList<String> ALL_FIELDS_LIST = new ArrayList<>(
            Arrays.asList(ALL_FIELDS));
    private static final ArrayList<String> NAME_NICK_LIST = new ArrayList<>(
            Arrays.asList(NAME_NICK_FIELDS));
    private static final ArrayList<String> NAME_ZIP_LIST = new ArrayList<>(
            Arrays.asList(NAME_ZIP_FIELDS));
    private static final ArrayList<String> NAME_ONLY_LIST = new ArrayList<>(
            Arrays.asList(NAME_ONLY_FIELDS));

    /**
     * Must stay below the list fields: statics initialize in source order, so if placed above them
     * the getters here would put null values.
     */
    private static final Map<String, ArrayList<String>> FORM_FIELDS = new HashMap<String, ArrayList<String>>() {
        {
            put("F1", allFieldsList());
            put("F2", nameNickList());
            put("F3", nameZipList());
            put("F4", nameOnlyList());
        }
    };

    static ArrayList nameOnlyList() {
        return NAME_ONLY_LIST;
    }

    static ArrayList allFieldsList() {
        return ALL_FIELDS_LIST;
    }

    static ArrayList nameZipList() {
        return NAME_ZIP_LIST;
    }

    static ArrayList nameNickList() {
        return NAME_NICK_LIST;
    }

}
