package com.solvilin.client.view.activity

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.solvilin.client.R
import com.solvilin.client.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsActivityTest {

    @Test
    fun withNoBackendShowsTheNoConnectionLayout() {
        TestSupport.stopBackend()
        TestSupport.signIn("1001")
        val activity = Robolectric.buildActivity(StatsActivity::class.java).setup().get()
        val errorLayout = activity.findViewById<View>(R.id.noInternetAndNoDataErrorLayout)
        TestSupport.waitUntil { errorLayout.visibility == View.VISIBLE }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.mainLayout).visibility)
        assertEquals("No connection", activity.findViewById<TextView>(R.id.noInternetTitle).text.toString())
        val tryAgain = activity.findViewById<Button>(R.id.btnTryagain)
        assertEquals(View.VISIBLE, tryAgain.visibility)
        assertEquals(activity.getString(R.string.btnTryAgain), tryAgain.text.toString())
    }
}
