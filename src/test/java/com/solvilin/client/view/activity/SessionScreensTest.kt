/*
 * Robolectric tests for the bookings list, private sessions list and session detail screens, run
 * against the local backend with a member signed in before each test. rows() binds every adapter
 * position off-screen and turns each row into a key, either the header text or "title|status". The
 * tests compare these keys with the expected order of date headers and rows. They then tap a row
 * and check the extras that the detail intent carries. The recycling test binds one reused row
 * view to several rows in turn, so that state left by an earlier row is caught.
 */
package com.solvilin.client.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SessionScreensTest {

    /**
     * Today's date shifted by offset days; day(3) is three days after the run date and feeds both
     * expected headers and the sessionDate extra.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset)
    /**
     * Locale.US fixes weekday and month names whatever the JVM locale is; offsets 0 and 1 show as
     * "Today" and "Tomorrow" in the lists, so only later offsets use this.
     */
    private fun header(offset: Long) = day(offset).format(DateTimeFormatter.ofPattern("EEEE, dd MMMM", Locale.US))

    @Before
    fun signIn() {
        TestSupport.startBackend()
        // Tests that need another member sign in again on top of this one.
        TestSupport.signIn("1001")
    }

    //A row view as a header's text or "title|status"
    private fun key(v: View): String {
        // A header row has no title child, so the elvis branch returns the row's own text; the
        // title is trimmed, the status is not.
        val title = v.findViewById<TextView>(R.id.title) ?: return (v as TextView).text.toString()
        return "${title.text.trim()}|${v.findViewById<TextView>(R.id.status).text}"
    }

    //Every row of the list bound off-screen, as its key with its view
    private fun rows(activity: Activity): List<Pair<String, View>> {
        val list = activity.findViewById<RecyclerView>(R.id.mainLayout)
        // Rows load asynchronously, so binding before items arrive would give an empty list.
        TestSupport.waitUntil { list.adapter!!.itemCount > 0 }
        val adapter = list.adapter!!
        // A fresh holder per position means rows beyond the visible area are bound too, not only
        // laid-out children.
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            // The view is kept with its key so that tap() can click exactly that bound row.
            key(holder.itemView) to holder.itemView
        }
    }

    //One row view bound to each of the rows in turn, as the list reuses it while scrolling
    private fun recycled(activity: Activity, vararg rows: String): View {
        // Called only for its wait until the list has items; the result is discarded.
        rows(activity)
        return TestSupport.recycled(activity.findViewById(R.id.mainLayout), ::key, *rows)
    }

    /**
     * first() throws when no row has that key; the click must start SessionDetailActivity or the
     * assertion fails.
     */
    private fun tap(activity: Activity, rows: List<Pair<String, View>>, row: String): Intent {
        rows.first { it.first == row }.second.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SessionDetailActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun bookingsAreListedByDateAndATapShowsThatSession() {
        val activity = Robolectric.buildActivity(MyBookingsActivity::class.java).setup().get()
        val rows = rows(activity)
        assertEquals(listOf("Today", "Dawn Run Club|Checked In", "Morning Flow|Checked In", "Breathwork Intro|Booked",
            "Power Cycle|Booked", "Core Burn|Waitlist • #3", "Tomorrow", "Morning Flow|Confirm Spot",
            "Barre Basics|Cancelled", "Power Cycle|Awaiting Confirmation", header(3), "Sunrise Yoga Live|Booked",
            "Live Stretch|Booked", "Partner Strength|Booked", "Evening Yin|Confirm Spot"), rows.map { it.first })

        val intent = tap(activity, rows, "Partner Strength|Booked")
        // The partner session carries a buddyID; sessionDate is LocalDate.toString, the ISO
        // yyyy-MM-dd form.
        assertEquals(listOf("U07", day(3).toString(), "S1", "1003"),
            listOf("sessionID", "sessionDate", "siteID", "buddyID").map { intent.getStringExtra(it) })
        val detail = Robolectric.buildActivity(SessionDetailActivity::class.java, intent).setup().get()
        val shown = detail.findViewById<View>(R.id.mainLayout)
        // The detail layout becomes visible only once its data has loaded, so texts read before
        // then would be stale.
        TestSupport.waitUntil { shown.visibility == View.VISIBLE }
        assertEquals(listOf("Partner Strength", header(3), "05:00 PM • 55 min • Europe/London", "Rafe Okonjo",
            "Larkfield Riverside • Studio B"), TestSupport.shownTexts(shown))
    }

    @Test
    fun privateSessionsAreListedByDateAndATapOpensTheDetail() {
        val activity = Robolectric.buildActivity(PrivateSessionsActivity::class.java).setup().get()
        val rows = rows(activity)
        assertEquals(listOf("Today", "Personal Training|Booked", "Tomorrow", "Reformer One-to-One|Waitlist • #1",
            header(3), "Nutrition Check-in|Cancelled", header(7), "Personal Training|Booked"), rows.map { it.first })

        val intent = tap(activity, rows, "Reformer One-to-One|Waitlist • #1")
        assertEquals(listOf("V02", day(1).toString(), "S1"),
            listOf("sessionID", "sessionDate", "siteID").map { intent.getStringExtra(it) })
        // Private session intents carry no buddyID extra at all.
        assertNull(intent.getStringExtra("buddyID"))
    }

    @Test
    fun aReusedRowShowsOnlyTheStateOfItsOwnBooking() {
        val bookings = Robolectric.buildActivity(MyBookingsActivity::class.java).setup().get()
        // Bound to a cancelled row first, then to a booked one, the view must end fully opaque and
        // enabled.
        val booked = recycled(bookings, "Barre Basics|Cancelled", "Breathwork Intro|Booked")
        assertEquals(1f, booked.alpha)
        assertTrue(booked.isEnabled)
        // A waitlisted row shown after a booked one must hide the spot number.
        val waitlisted = recycled(bookings, "Breathwork Intro|Booked", "Core Burn|Waitlist • #3")
        assertEquals(View.GONE, waitlisted.findViewById<View>(R.id.spotNumber).visibility)

        val privates = Robolectric.buildActivity(PrivateSessionsActivity::class.java).setup().get()
        val waitlistedPrivate = recycled(privates, "Nutrition Check-in|Cancelled", "Reformer One-to-One|Waitlist • #1")
        assertEquals(1f, waitlistedPrivate.alpha)
        assertTrue(waitlistedPrivate.isEnabled)
    }

    @Test
    fun noPrivateSessionsOrAnUnknownSessionShowRecordNotFound() {
        // Member 1002 has no private sessions, so the list gets no rows.
        TestSupport.signIn("1002")
        val list = Robolectric.buildActivity(PrivateSessionsActivity::class.java).setup().get()
        // The intent has no component, only extras; sessionID "X" matches no session.
        val unknown = Intent().putExtra("sessionID", "X").putExtra("sessionDate", day(0).toString()).putExtra("siteID", "S1")
        val detail = Robolectric.buildActivity(SessionDetailActivity::class.java, unknown).setup().get()
        for (activity in listOf(list, detail)) {
            val title = activity.findViewById<TextView>(R.id.noInternetTitle)
            // isShown is true only when the view and all its ancestors are visible.
            TestSupport.waitUntil { title.isShown }
            assertEquals("No records found", title.text.toString())
            assertEquals(View.GONE, activity.findViewById<View>(R.id.mainLayout).visibility)
        }
    }
}
