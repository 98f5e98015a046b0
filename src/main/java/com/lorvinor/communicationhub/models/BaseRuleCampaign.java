/*
 * Gson base model for campaigns that carry rules; a campaign passes when any one rule has all of
 * its attributes matched by the caller's criteria map. Each attribute compares one criteria value
 * against its listed values with an operator, and the first failing attribute of a rule can be
 * recorded in RuleFailureMetaData. Subclasses are parsed from the same JSON by ParsedCampaign.
 */
package com.lorvinor.communicationhub.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.communicationhub.database.reader.DbReadManager;
import com.lorvinor.communicationhub.utils.AppVersionTagFilter;

import java.util.List;
import java.util.Map;

/**
 * base class for campaigns carrying rules
 */

public class BaseRuleCampaign {

    @SerializedName("rules")
    public List<Rules> rules;

    /**
     * Criteria must be non-null once any rule has attributes. An empty rules list also returns
     * true, because the loop never runs. Example: rules [os eq android] and [city eq X] with
     * criteria os=ios, city=X: the first rule fails and records os/ios, the second passes, and the
     * result is true with that metadata kept.
     */
    public boolean isValid(Map<String, String> criteria, DbReadManager.RuleFailureMetaData metaData) {

        if (rules == null) {
            // no rules defined, valid by default
            return true;
        }


        // each rule is evaluated on its own; the result of the last evaluated rule is returned
        boolean valid = true;
        for (Rules rule : rules) {
            valid = true;

            if (rule.attributes != null) {

                for (Rules.Attributes attribute : rule.attributes) {

                    String key = attribute.key;
                    String value = criteria.get(key);

                    // For the app version key, the attribute is first handed to
                    // normalizeVersionTags and dots are stripped from the criteria value, so
                    // "5.12.1" becomes "5121".
                    if (key.equals(AppVersionTagFilter.APP_VERSION_KEY) && criteria.containsKey(key)) {
                        AppVersionTagFilter.normalizeVersionTags(attribute);
                        value = value.replace(".", "");
                    }

                    // A key missing from criteria fails, and short-circuiting keeps matches from
                    // ever being called with that absent value.
                    if (!criteria.containsKey(key) || !attribute.matches(value)) {
                        valid = false;
                    } else {
                        valid = true;
                    }

                    if (!valid) {
                        //criteria filtering failure for a given key, capture metadata with this key and value pair
                        if(metaData!=null)
                        {
                            metaData.key = key;
                            // This stores the raw criteria value, so an app version is recorded
                            // with its dots, as in "5.12.1".
                            metaData.value = criteria.get(key);
                        }
                        break;
                    }
                }

            }

            if (valid) {
                // If any one rule matches consider it valid and return
                return true;
            }
        }

        // Reached only when no rule passed, so this is false unless the rules list was empty.
        return valid;
    }


    public static class Rules {

        @SerializedName("attributes")
        public List<Attributes> attributes;

        public static class Attributes {
            @SerializedName("operator")
            String operator;

            @SerializedName("key")
            public String key;

            @SerializedName("value")
            public List<String> values;

            /**
             * An unknown operator gives false. "neq" with an empty list gives true.
             */
            public boolean matches(String value) {
                switch (operator) {
                    case "lte":
                        if (values.isEmpty()) {
                            return false;
                        }
                        String maxVal = values.get(0);
                        // lte and gte compare as strings against the first listed value only, so
                        // "9" lte "10" is false because "9".compareTo("10") is positive.
                        return !(value.compareTo(maxVal) > 0);

                    case "neq":
                        return !values.contains(value);

                    case "eq":
                        return values.contains(value);

                    case "gte":
                        if (values.isEmpty()) {
                            return false;
                        }
                        String minVal = values.get(0);
                        return !(value.compareTo(minVal) < 0);

                    default:
                        return false;
                }
            }
        }


    }
}
