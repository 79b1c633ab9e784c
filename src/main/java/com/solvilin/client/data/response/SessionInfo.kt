package com.solvilin.client.data.response

//One session (workshop) with the member's booking status on it
data class SessionInfo(
    val sessionName: String,
    val digitalStartTime: String,
    val duration: String,
    val digitalTimeZone: String,
    val sessionLocationType: String,
    val roomName: String,
    val instructor: String,
    val sessionStatus: String,
    val bookingStatus: String,
    val spotID: Int,
    val spotName: String,
    val waitlistNumber: Int,
    val paymentPending: Boolean,
    val remaining: Int,
    val sessionID: String,
    val sessionDate: String,
    val siteName: String
)
