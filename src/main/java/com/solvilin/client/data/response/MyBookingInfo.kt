package com.solvilin.client.data.response

//One booking of the member, as listed on the bookings screen
data class MyBookingInfo(
    val sessionName: String,
    val digitalStartTime: String,
    val duration: String,
    val digitalTimeZone: String,
    val digitalLocation: Boolean,
    val sessionLocationType: String,
    val roomName: String,
    val instructor: String,
    val siteName: String,
    val bookingStatus: String,
    val spotID: Int,
    val spotName: String,
    val paymentPending: Boolean,
    val bookingID: String,
    val waitlistNumber: Int,
    val buddyName: String,
    val buddyID: String,
    val sessionID: String,
    val sessionDate: String,
    val siteID: String
)
