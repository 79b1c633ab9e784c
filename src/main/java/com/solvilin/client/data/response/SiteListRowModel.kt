package com.solvilin.client.data.response

//One row of the location list: type 1 banner, 2 country, 3 state with its cities
data class SiteListRowModel(
    val type: Int,
    val banner: Banner = Banner(),
    val country: Country = Country(),
    val state: State = State(),
    var isBannerSelected: Boolean = false,
    var isExpanded: Boolean = false,
    var isRecyclerViewOpened: Boolean = false
) {
    /**
     * The defaults let a row fill only the part its type uses; the other parts stay empty.
     */
    data class Banner(
        val locationBanner: String = "",
        val siteID: String = "",
        val siteName: String = "",
        val siteCountry: String = ""
    )

    data class Country(val name: String = "")

    /**
     * cityList stays null on banner and country rows.
     */
    data class State(val name: String = "", val cityList: List<City>? = null)
}
