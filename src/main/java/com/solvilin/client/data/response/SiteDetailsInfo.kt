package com.solvilin.client.data.response

//A site (studio location) and its settings
data class SiteDetailsInfo(
    val siteID: String,
    val siteName: String,
    val siteCountry: String,
    val siteState: String,
    val siteCity: String,
    val locationBanner: String,
    val minimumAge: Int,
    val dateFormat: String,
    val digitalLocation: Boolean,
    val displaySessionSize: Boolean
)
