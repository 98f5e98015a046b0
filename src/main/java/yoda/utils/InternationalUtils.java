/*
 * Builds a country flag image URL as the flags base URL, then the country code, then ".png", taken
 * from the current booking's configuration. Returns null when there is no configuration, no
 * countries config, or an empty base URL.
 */
package yoda.utils;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CountriesConfig;

public class InternationalUtils {

    public static String getFlagUrl(String countryCode) {
        CountriesConfig countriesConfig = null;
        if (DataManager.getInstance(OlaApp.appContext).getCurrentBooking().getConfigurationResponse() != null) {
            countriesConfig = DataManager.getInstance(OlaApp.appContext).getCurrentBooking().getConfigurationResponse().countriesConfig;
        }
        if (countriesConfig != null && ObjectsUtils.isNotEmpty(countriesConfig.flagsBaseUrl)) {
            return countriesConfig.flagsBaseUrl + countryCode + ".png";
        }
        return null;
    }
}
