package com.solvilin.client.view.adapters

//The member's booking status on a listed session
enum class SessionBookStatus(val value: String) {
    Booked("booked"),
    WaitList("waitlist"),
    Invite("invite"),
    AwaitingConfirmation("awaitingConfirmation"),
    WaitListConfirmation("waitlistConfirmation"),
    CheckedIn("checkedIn"),
    /**
     * Shares most values with BookingStatusType, but adds ineligible and lateCancel and has no
     * cancelled.
     */
    InEligible("ineligible"),
    LateCancel("lateCancel")
}
