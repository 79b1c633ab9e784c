package com.solvilin.client.view.callbacks

//Reports the location chosen (or, with isChecked false and empty ids, un-chosen) in the site list
interface GetSelectLocation {
    /**
     * ScreenLauncher calls this on LocationActivity directly, as a city tap would.
     */
    fun onSelectLocation(siteID: String, siteName: String, siteCountry: String, isChecked: Boolean)
}
