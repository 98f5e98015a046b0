/*
 * Identifies a request by tag, fragment name and activity name, and treats two identifiers as
 * equal when any one of these non-empty names matches.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.TextUtils;

public class VolleyTag {

    public String activityName;
    public String fragmentName;
    public String tag;

    public VolleyTag(String activityName, String fragmentName, String tag) {
        this.activityName = activityName;
        this.fragmentName = fragmentName;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object object) {
        boolean valid = false;
        if (object instanceof VolleyTag) {
            VolleyTag tagObj = (VolleyTag) object;
            // Checked in the order tag, fragment, activity. A tag mismatch still falls through, so
            // tags "a" and "b" that share fragment "F" are equal. An empty field on this side is
            // never compared.
            if (!TextUtils.isEmpty(tag) && tag.equals(tagObj.tag)) {
                valid = true;
            }
            else if (!TextUtils.isEmpty(fragmentName) && fragmentName.equals(tagObj.fragmentName)) {
                valid = true;
            }
            else if (!TextUtils.isEmpty(activityName) && activityName.equals(tagObj.activityName)) {
                valid = true;
            }
        }

        return valid;
    }
}
