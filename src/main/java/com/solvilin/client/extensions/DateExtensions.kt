package com.solvilin.client.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

//Re-formats a date string from one pattern to another; an unreadable date is returned unchanged
fun convertDate(date: String, from: String, to: String): String {
    return try {
        // A new SimpleDateFormat on each call keeps callers on different threads apart. Locale.US
        // keeps month, day and AM/PM names in English.
        SimpleDateFormat(to, Locale.US).format(SimpleDateFormat(from, Locale.US).parse(date)!!)
    } catch (e: Exception) {
        date
    }
}

/**
 * For example, "14:30:00" from HH:mm:ss to hh:mm a gives "02:30 PM".
 */
fun convertTime(time: String, from: String, to: String): String = convertDate(time, from, to)

//Re-formats a time given in the time zone timeZoneId into the device's time zone
fun convertTime(time: String, from: String, to: String, timeZoneId: String): String {
    return try {
        val parser = SimpleDateFormat(from, Locale.US)
        // TimeZone.getTimeZone falls back to GMT for an unknown id instead of failing.
        parser.timeZone = TimeZone.getTimeZone(timeZoneId)
        SimpleDateFormat(to, Locale.US).format(parser.parse(time)!!)
    } catch (e: Exception) {
        time
    }
}

fun currentDate(): String =
    SimpleDateFormat(DateFormat.DateFormat2.value, Locale.US).format(Calendar.getInstance().time)

fun tomorrowDate(): String {
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DAY_OF_YEAR, 1)
    return SimpleDateFormat(DateFormat.DateFormat2.value, Locale.US).format(calendar.time)
}

//A raw offset in milliseconds as "GMT+05:30"
fun getGmtOffSetString(offsetMillis: Int): String {
    // 19800000 ms is 330 minutes and gives "GMT+05:30". Seconds are dropped, and zero gives
    // "GMT+00:00".
    val minutes = Math.abs(offsetMillis) / 60000
    val sign = if (offsetMillis >= 0) "+" else "-"
    return String.format(Locale.US, "GMT%s%02d:%02d", sign, minutes / 60, minutes % 60)
}

//"Eastern Standard Time" -> "EST"
fun String.getAcronyms(): String =
    split(" ").filter { it.isNotEmpty() }.joinToString("") { it[0].uppercase() }
