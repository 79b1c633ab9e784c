package com.solvilin.client.data.response

//A city row of the location list; id is the site of that city
data class City(
    val id: String,
    val name: String,
    val siteCountry: String
)
