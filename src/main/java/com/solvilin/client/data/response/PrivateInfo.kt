package com.solvilin.client.data.response

//One private session of the member
data class PrivateInfo(
    val startTime: String,
    val sessionLocationType: String,
    val timezone: String,
    val sessionDate: String,
    val sessionName: String,
    val duration: String,
    val instructor: String,
    val roomName: String,
    val siteName: String,
    val bookingStatus: String,
    val spotID: Int,
    val spotName: String,
    val paymentPending: Boolean,
    val waitlistNumber: Int,
    val sessionID: String,
    val siteID: String
)
