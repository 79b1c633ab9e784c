package com.solvilin.client.extensions

//Date and time patterns used across the app
enum class DateFormat(val value: String) {
    TimeFormat1("HH:mm:ss"),
    TimeFormat2("hh:mm a"),
    DateFormat2("yyyy-MM-dd"),
    DateFormat7("EEEE, dd MMMM"),
    /**
     * This is the same pattern as TimeFormat2: hh is the 12-hour clock and needs the AM/PM marker
     * a.
     */
    DateFormat12("hh:mm a"),
    DateFormat15("yyyy-MM-dd hh:mm a")
}
