package com.solvilin.client.data.response

//Stats of the signed-in member, as the backend computes them from the member's bookings
data class StatsInfo(
    val sessionsLifetime: String,
    val sessions30days: String,
    val joinDate: String,
    val totalLocations: String,
    val totalInstructors: String,
    val last12months: List<LastTwelvemonths>
)
