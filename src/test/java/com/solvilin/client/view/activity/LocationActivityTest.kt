/*
 * Robolectric tests of the location screen against the local backend for member 1001. State rows
 * expand and collapse their city lists, and a reused row view shows the state of the row it is
 * bound to. Ticking a city stores the site's id and details in the preferences, and unticking
 * clears them. Each test starts once the list adapter is set, which happens after the sites have
 * loaded.
 */
package com.solvilin.client.view.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solvilin.client.R
import com.solvilin.client.TestSupport
import com.solvilin.client.data.response.SiteDetailsInfo
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.view.adapters.SiteListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationActivityTest {

    private lateinit var activity: LocationActivity

    @Before
    fun start() {
        TestSupport.startBackend()
        TestSupport.signIn("1001")
        activity = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        TestSupport.waitUntil { activity.findViewById<RecyclerView>(R.id.mainLayout).adapter != null }
    }

    //Lays the screen out tall enough for every row
    private fun layOut(): View {
        // The condition is met at once, so this only idles the main looper a single time before
        // measuring.
        TestSupport.waitUntil { true } // runs what the clicks posted
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 4000)
        return root
    }

    //The one shown TextView with that text
    private fun text(text: String): TextView {
        val root = layOut()
        val found = ArrayList<TextView>()
        fun walk(v: View) {
            if (v is TextView && v.text.toString() == text) found.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        // The walk ignores visibility, and single() fails the test when no TextView, or more than
        // one, carries the text.
        return found.single()
    }

    @Test
    fun stateRowExpandsAndCollapsesItsCities() {
        val england = text("England")
        // England's grandparent is its state row, whose cityRecyclerView holds the cities.
        val cities = (england.parent.parent as View).findViewById<RecyclerView>(R.id.cityRecyclerView)
        england.performClick()
        // Lays the list out again so that the expanded city rows exist before their texts are
        // read.
        layOut()
        assertEquals(listOf("London", "Bristol"), TestSupport.shownTexts(cities))
        england.performClick()
        assertEquals(View.GONE, cities.visibility)
        england.performClick()
        assertEquals(View.VISIBLE, cities.visibility)
    }

    @Test
    fun aReusedRowShowsItsOwnBannerSelectionAndCities() {
        // One row view bound to one row after another, as the list reuses it while scrolling
        val list = activity.findViewById<RecyclerView>(R.id.mainLayout)
        val adapter = list.adapter as SiteListAdapter
        // A view of type 1 is bound at positions 0 and 1, and a view of type 3 at state rows;
        // clicking a held view and rebinding it checks that selection and expansion follow the
        // row, not the view.
        val banner = adapter.createViewHolder(list, 1)
        adapter.bindViewHolder(banner, 0)
        banner.itemView.performClick()
        adapter.bindViewHolder(banner, 1)
        // Position 1 was never clicked, so the same view must drop the selected colour.
        assertEquals(activity.getColor(R.color.white), (banner.itemView.background as ColorDrawable).color)
        adapter.bindViewHolder(banner, 0)
        assertEquals(Color.parseColor(ColorHelper.secondaryColor), (banner.itemView.background as ColorDrawable).color)

        fun at(state: String) = adapter.siteListRowModelMain.indexOfFirst { it.state.name == state }
        val state = adapter.createViewHolder(list, 3)
        val cities = state.itemView.findViewById<RecyclerView>(R.id.cityRecyclerView)
        adapter.bindViewHolder(state, at("England"))
        state.itemView.findViewById<View>(R.id.stateName).performClick()
        // Scotland was not expanded, so its cities are hidden even though this view showed
        // England's open list just before.
        adapter.bindViewHolder(state, at("Scotland"))
        assertEquals(View.GONE, cities.visibility)
        state.itemView.findViewById<View>(R.id.stateName).performClick()
        adapter.bindViewHolder(state, at("England"))
        assertEquals(View.VISIBLE, cities.visibility)
        assertEquals(2, cities.adapter!!.itemCount)
    }

    @Test
    fun choosingACityStoresTheSiteAndUncheckingClearsIt() {
        text("England").performClick()
        // Bristol's text sits inside its city row, and clicking that row ticks the city.
        val bristol = text("Bristol").parent as View
        bristol.performClick()
        val prefs = PreferenceHelper.defaultPrefs(activity)
        assertEquals("S2", prefs.getString("recentSiteID", null))
        val site = Gson().fromJson(prefs.getString("siteDetailsResponse", null), SiteDetailsInfo::class.java)
        assertEquals("Larkfield Harbour", site.siteName)
        assertEquals(18, site.minimumAge)
        assertEquals(4, prefs.getInt("siteCount", -1))

        // A second click on the ticked city unticks it, which removes both stored values.
        bristol.performClick()
        assertNull(prefs.getString("recentSiteID", null))
        assertNull(prefs.getString("siteDetailsResponse", null))
    }
}
