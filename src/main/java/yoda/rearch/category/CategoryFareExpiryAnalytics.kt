package yoda.rearch.category

import yoda.analytics.Analytics
import yoda.rearch.allocation.AllocationAnalytics

object CategoryFareExpiryAnalytics {

    // FIRES WHEN USER CLICKS ANY CTA SHOWN ON CATEGORY SCREEN
    @JvmStatic
    fun reportFareExpiryDialogCTAClicked(cta: String) {
        // ALL FARE EXPIRY CTA CLICKS FROM HERE ARE TAGGED WITH SOURCE "category_screen", SO THEY
        // CAN BE TOLD APART FROM OTHER SCREENS.
        AllocationAnalytics.reportFareExpiryCtaClicked(cta, "category_screen")
    }

    @JvmStatic
    fun reportFareExpiryInviteSheetOpened() = AllocationAnalytics.reportFareExpiryInviteSheetOpened("category_screen")

    // FIRES WHEN FARE SHEET IS DISMISSED
    @JvmStatic
    fun reportFareExpiryInviteSheetDismissed() = Analytics.trackEvent("fare_sheet_dismissed")

    // REPORTS WHETHER THE FARE EXPIRY SHEET IS TO BE SHOWN
    @JvmStatic
    fun reportFareExpiryAvailability(showSheet: Boolean, errorCode: Int, isFareExpiryDataAvialable: Boolean) {
        // EVERY VALUE IS SENT AS A STRING, E.G. errorCode 0 BECOMES "0" AND true BECOMES "true".
        val properties: HashMap<String, String> = HashMap()
        properties["show_fare_expiry_sheet"] = showSheet.toString()
        properties["error_code"] = errorCode.toString()
        properties["is_fare_expiry_data_available"] = isFareExpiryDataAvialable.toString()
        Analytics.trackEvent("is_to_show_fare_expiry_sheet", properties)
    }
}
