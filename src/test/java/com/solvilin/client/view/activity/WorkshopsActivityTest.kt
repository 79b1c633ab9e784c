package com.solvilin.client.view.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.TestSupport
import com.solvilin.client.helpers.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WorkshopsActivityTest {

    //Chooses the site as LocationActivity stores it (or none), opens the screen and lays out every row
    private fun open(siteID: String?): WorkshopsActivity {
        TestSupport.startBackend()
        TestSupport.signIn("1001")
        val prefs = PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication())
        PreferenceHelper.set(prefs, "recentSiteID", siteID)
        // The site details are fetched from the running test backend, so startBackend() must come
        // first. With no site, both keys are set to null.
        PreferenceHelper.set(prefs, "siteDetailsResponse", siteID?.let { URL("http://localhost:8089/api/sites/$it").readText() })
        val activity = Robolectric.buildActivity(WorkshopsActivity::class.java).setup().get()
        // The rows exist only after the progress bar is hidden.
        TestSupport.waitUntil { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        val root = activity.window.decorView
        // The window is measured and laid out at 1080 x 5000 px so the RecyclerView creates its
        // row views. Without this it has no children, and row() finds nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 5000)
        return activity
    }

    //The row (classesLayout) whose title ends with the name
    private fun row(view: View, name: String): View? {
        // Matching only the end of the title allows other text before the name.
        if (view.id == R.id.classesLayout && view.findViewById<TextView>(R.id.title).text.endsWith(name)) return view
        // The search is depth-first, and the first matching row wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) row(view.getChildAt(i), name)?.let { return it }
        return null
    }

    @Test
    fun rowsShowTheStatusAndButtonOfTheirState() {
        val list = open("S1").findViewById<View>(R.id.mainLayout)
        val expected = mapOf(
            "Handstand Foundations" to listOf("6 spots left", "Book"),
            "Mobility Lab" to listOf("Full"),
            "Kettlebell Clinic" to listOf("Join Waitlist"),
            "Breathwork Intro" to listOf("Booked", "Mat 4"),
            "Advanced Inversions" to listOf("Ineligible", "6 spots left"),
            "Aerial Taster" to listOf("Cancelled"),
            "Dawn Run Club" to listOf("Completed"),
            "Live Mindful Movement" to listOf("America/New_York", "39 spots left", "Book"))
        expected.forEach { (name, texts) ->
            // Time, duration, title, instructor • room and time zone come first
            val shown = TestSupport.shownTexts(row(list, name)!!)
            // Only the last texts of each row are compared. For example, 7 shown texts with 2
            // expected drop the first 5. The name labels any failure.
            assertEquals(name, texts, shown.drop(shown.size - texts.size))
        }
        // The day headers must appear in this order.
        assertEquals(listOf("Today", "Tomorrow"), TestSupport.shownTexts(list).filter { it == "Today" || it == "Tomorrow" })
    }

    //One row view bound to the sessions of each title in turn, as the list reuses it while scrolling
    private fun recycled(list: View, vararg titles: String) =
        TestSupport.recycled(list as RecyclerView, { it.findViewById<TextView>(R.id.title)?.text?.trim()?.toString() }, *titles)

    @Test
    fun aReusedRowShowsOnlyTheStateOfItsOwnSession() {
        val list = open("S1").findViewById<View>(R.id.mainLayout)
        // After a booked session with a spot, one open to book shows no spot and no booked icon
        val open = recycled(list, "Breathwork Intro", "Handstand Foundations")
        assertEquals(View.GONE, open.findViewById<View>(R.id.spotNumber).visibility)
        // Index 0 is the status text's left drawable.
        assertNull(open.findViewById<TextView>(R.id.status).compoundDrawables[0])
        // Nor the ineligible heading of an ineligible one, nor the dimming of a cancelled one
        assertEquals(View.GONE, recycled(list, "Advanced Inversions", "Handstand Foundations").findViewById<View>(R.id.textStatus).visibility)
        assertEquals(1f, recycled(list, "Aerial Taster", "Handstand Foundations").alpha)
        // After a session whose status label is hidden (Join Waitlist), a booked one shows Booked
        assertEquals(View.VISIBLE, recycled(list, "Kettlebell Clinic", "Breathwork Intro").findViewById<View>(R.id.status).visibility)
    }

    @Test
    fun tapsShowTheIneligibleMessageOrOpenTheDetailOfTheSite() {
        val activity = open("S1")
        val list = activity.findViewById<View>(R.id.mainLayout)
        row(list, "Advanced Inversions")!!.performClick()
        // A tap on an ineligible session only shows the toast and starts no screen.
        assertEquals(activity.getString(R.string.errorIneligiblityMessage), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        row(list, "Handstand Foundations")!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SessionDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("W01", intent.getStringExtra("sessionID"))
        // W01 is the session dated tomorrow.
        assertEquals(LocalDate.now().plusDays(1).toString(), intent.getStringExtra("sessionDate"))
        assertEquals("S1", intent.getStringExtra("siteID"))
    }

    @Test
    fun withNoSiteChosenShowsTheNoDataLayout() {
        val activity = open(null)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noInternetAndNoDataErrorLayout).visibility)
        assertEquals(activity.getString(R.string.recordNotFound), activity.findViewById<TextView>(R.id.noInternetTitle).text.toString())
    }
}
