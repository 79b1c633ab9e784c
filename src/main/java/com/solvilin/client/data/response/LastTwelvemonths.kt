package com.solvilin.client.data.response

//One month of the stats history
data class LastTwelvemonths(
    val month: String,
    val sessionCount: String
)
