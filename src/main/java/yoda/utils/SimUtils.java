/*
 * Looks up country data in two string-array resources and reads the SIM's country code from
 * TelephonyManager. Offer-text entries are split on ':' and dialing-code entries on ','. Each
 * lookup compares the second part of an entry with the input, both trimmed and compared
 * case-insensitively, and returns the untrimmed first part of the first match. Blank input or no
 * match gives an empty string.
 */
package yoda.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;

public class SimUtils {
    /**
     * @param offertext  offer text to look up
     * @return  the matching country name, or an empty string if none matches
     */
    public static String getCountryByOfferText(String offertext) {
        String countryName = "";
        if (!TextUtils.isEmpty(offertext)) {
            String[] offerTexts = OlaApp.appContext.getResources().getStringArray(R.array.country_offer_texts);
            for (int i = 0; i < offerTexts.length; i++) {
                String[] values = offerTexts[i].split(":", -1);
                // Example: an entry "X:Y" matches the offer text " y " and returns "X"; the loop
                // stops at the first such entry.
                if (values[1].trim().equalsIgnoreCase(offertext.trim())) {
                    countryName = values[0];
                    break;
                }
            }
        }

        return countryName;
    }

    public static String getSimCountryCode() {
        TelephonyManager manager = (TelephonyManager) (OlaApp.appContext.getSystemService(Context.TELEPHONY_SERVICE));
        return manager.getSimCountryIso();
    }

    public static String getDialingCodeForCountry(String country) {
        String dailingCode = "";
        if (!TextUtils.isEmpty(country)) {
            String[] dailingCodes = OlaApp.appContext.getResources().getStringArray(R.array.country_dialing_codes);
            for (int i = 0; i < dailingCodes.length; i++) {
                String[] values = dailingCodes[i].split(",", -1);
                // Example: an entry "P,Q" matches the country "q" and returns "P"; the loop stops
                // at the first such entry.
                if (values[1].trim().equalsIgnoreCase(country.trim())) {
                    dailingCode = values[0];
                    break;
                }
            }
        }

        return dailingCode;
    }

    public static String getSIMCountryCode() {
        // Returns the same value as getSimCountryCode.
        return getSimCountryCode();
    }
}
