package com.solvilin.client.view.adapters

//The state of a session itself
enum class SessionStatus(val value: String) {
    Open("open"),
    /**
     * "waitlist" here is the session's state, not the member's booking status.
     */
    Waitlist("waitlist"),
    Closed("closed"),
    Cancelled("cancelled"),
    Complete("complete"),
    Full("full")
}
