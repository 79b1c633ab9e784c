package com.solvilin.client.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.TestSupport
import com.solvilin.client.view.activity.LocationActivity
import com.solvilin.client.view.adapters.SiteListAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command's host (README): starts the backend stand-in, signs in the member of
 * -DclientID (default 1001), starts the screen of -Dscreen (a class in view.activity), lets its loads
 * finish, prints the texts it shows and writes target/screens/<screen>.png. With -Dsite=<siteID>
 * (e.g. S1) the site is chosen first through LocationActivity: it is started, its sites load, and
 * its onSelectLocation is called with that site's city row, as its list does on a tap. Not run by `mvn test`
 * alone (its name is not a test class name); -Dtest=ScreenLauncher runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenLauncher {

    @Test
    fun launch() {
        val screen = System.getProperty("screen", "StatsActivity")
        TestSupport.startBackend()
        TestSupport.signIn(System.getProperty("clientID", "1001"))
        // Chosen before the screen starts, so the screen's loads read the stored site.
        System.getProperty("site")?.let { chooseSite(it) }
        // Names resolve in view.activity; an unknown name or a class that is not an Activity
        // throws here.
        val activityClass = Class.forName("com.solvilin.client.view.activity.$screen").asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        val root = activity.window.decorView

        // Loads run in the background: wait until the shown texts stay the same for a second
        var texts = TestSupport.shownTexts(root)
        var stableSince = System.currentTimeMillis()
        // Ends once the texts have not changed for over a second; if they are still changing after
        // 20 seconds, the run fails.
        TestSupport.waitUntil(20000) {
            val now = TestSupport.shownTexts(root)
            if (now != texts) {
                texts = now
                stableSince = System.currentTimeMillis()
            }
            System.currentTimeMillis() - stableSince > 1000
        }
        println("== $screen shows:")
        texts.forEach { println("  $it") }

        // Measured and laid out by hand at 1080 by 1920 so that the decor view draws at the
        // bitmap's size.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$screen.png")
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: ${file.absolutePath}")
    }

    private fun chooseSite(siteID: String) {
        val location = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        val list = location.findViewById<RecyclerView>(R.id.mainLayout)
        // Waits for the adapter as the sign that the sites have loaded.
        TestSupport.waitUntil { list.adapter != null }
        val city = (list.adapter as SiteListAdapter).siteListRowModelMain
            .flatMap { it.state.cityList ?: emptyList() }.firstOrNull { it.id == siteID }
            ?: throw IllegalArgumentException("No site $siteID in the location list")
        // These are the arguments a tap on that city row passes, with the row checked.
        location.onSelectLocation(city.id, city.name, city.siteCountry, true)
    }
}
