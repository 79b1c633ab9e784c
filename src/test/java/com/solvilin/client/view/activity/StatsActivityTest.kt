/*
 * Robolectric tests for the stats screen against the local backend. openLoaded starts the backend,
 * signs in a member and waits for the header value to get text, which marks the stats as loaded
 * and bound. The tests check the stats computed for a member, the history arrows, and the visitors
 * section hidden by the siteCount preference. They also cover the error layout and retry when no
 * backend runs, the logout dialog for an unknown member, and sharing a screenshot as a content
 * URI.
 */
package com.solvilin.client.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.TestSupport
import com.solvilin.client.helpers.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StatsActivityTest {

    private fun text(activity: StatsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun openLoaded(clientID: String): StatsActivity {
        TestSupport.startBackend()
        TestSupport.signIn(clientID)
        val activity = Robolectric.buildActivity(StatsActivity::class.java).setup().get()
        // The header value stays empty until the stats arrive, so it serves as the load signal.
        TestSupport.waitUntil { text(activity, R.id.statsHeaderValue).isNotEmpty() }
        return activity
    }

    @Test
    fun showsTheStatsComputedFromTheMembersBookings() {
        // Member 1002 of the data file: 3 past sessions at one site with 2 instructors, 1 of them
        // in the last 30 days, joined 2025-01-20
        val activity = openLoaded("1002")
        assertEquals("3", text(activity, R.id.statsHeaderValue))
        // The count and the localized label are joined by one space.
        assertEquals("1 " + activity.getString(R.string.labelInLastThirtyDays), text(activity, R.id.sessionTime))
        assertEquals("20 Jan 2025", text(activity, R.id.memberSinceValue))
        assertEquals("1", text(activity, R.id.visitorsCount))
        assertEquals("2", text(activity, R.id.instructorsCount))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.visitorsLayout).visibility)
        assertEquals(12, activity.findViewById<RecyclerView>(R.id.rvHistoryList).adapter!!.itemCount)

        // The arrows expand the history and collapse it after the slide-up animation
        val history = activity.findViewById<View>(R.id.previousHistoryLayout)
        activity.findViewById<View>(R.id.imgArrowDown).performClick()
        assertEquals(View.VISIBLE, history.visibility)
        activity.findViewById<View>(R.id.imgArrowUp).performClick()
        // After the up arrow the history is still visible, because it is hidden only when the
        // slide-up animation ends.
        assertEquals(View.VISIBLE, history.visibility)
        // Advancing the main looper by 500 ms runs the delayed hide.
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, history.visibility)
    }

    @Test
    fun hidesVisitorsWhenTheMemberHasOneSite() {
        // Set before openLoaded so the activity reads a single site when it binds the stats.
        PreferenceHelper.set(PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication()), "siteCount", 1)
        val activity = openLoaded("1001")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.visitorsLayout).visibility)
    }

    @Test
    fun withNoBackendShowsTheNoConnectionLayoutAndTryAgainReloads() {
        // With the backend stopped, the stats request fails and the error layout replaces the main
        // layout.
        TestSupport.stopBackend()
        TestSupport.signIn("1001")
        val activity = Robolectric.buildActivity(StatsActivity::class.java).setup().get()
        val errorLayout = activity.findViewById<View>(R.id.noInternetAndNoDataErrorLayout)
        TestSupport.waitUntil { errorLayout.visibility == View.VISIBLE }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.mainLayout).visibility)
        assertEquals("No connection", text(activity, R.id.noInternetTitle))
        val tryAgain = activity.findViewById<Button>(R.id.btnTryagain)
        assertEquals(View.VISIBLE, tryAgain.visibility)
        assertEquals(activity.getString(R.string.btnTryAgain), tryAgain.text.toString())

        // The backend is restarted before the tap, so the reload triggered by Try again succeeds.
        TestSupport.startBackend()
        tryAgain.performClick()
        TestSupport.waitUntil { activity.findViewById<View>(R.id.mainLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, errorLayout.visibility)
    }

    @Test
    fun anUnknownMemberGetsTheLogoutDialogWhichSignsOut() {
        TestSupport.startBackend()
        TestSupport.signIn("9999")
        val activity = Robolectric.buildActivity(StatsActivity::class.java).setup().get()
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the tasks posted by the dialog click, so the sign-out has happened before the
        // checks.
        shadowOf(activity.mainLooper).idle()
        // The null default makes the check pass only when no clientID is stored.
        assertNull(PreferenceHelper.defaultPrefs(activity).getString("clientID", null))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareSendsTheScreenshotAsAContentUri() {
        val activity = openLoaded("1001")
        activity.findViewById<View>(R.id.shareButton).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("image/jpeg", intent.type)
        // getParcelableExtra(String) is deprecated in newer Android releases in favour of the
        // typed overload.
        @Suppress("DEPRECATION")
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // The shared file is looked up by the URI's last path segment inside cache/images.
        val file = File(File(activity.cacheDir, "images"), uri.lastPathSegment!!)
        // The name is "image_" followed by date and time with colons, ending in .jpg.
        assertTrue(file.name.matches(Regex("image_\\d{4}-\\d{2}-\\d{2}_\\d{2}:\\d{2}:\\d{2}\\.jpg")))
        // A non-empty file shows that the screenshot was actually written.
        assertTrue(file.length() > 0)
    }
}
