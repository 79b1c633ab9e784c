package com.solvilin.client.view.adapters

//The member's booking status on a session, as the backend sends it
enum class BookingStatusType(val value: String) {
    Booked("booked"),
    Invite("invite"),
    WaitList("waitlist"),
    /**
     * The constant is Canceled, but its value is spelled "cancelled".
     */
    Canceled("cancelled"),
    AwaitingConfirmation("awaitingConfirmation"),
    WaitListConfirmation("waitlistConfirmation"),
    CheckedIn("checkedIn")
}
