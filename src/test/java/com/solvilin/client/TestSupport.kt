package com.solvilin.client

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.solvilin.backend.StudioServer
import com.solvilin.client.helpers.PreferenceHelper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

//Shared steps of the tests and the start command: the backend stand-in, sign-in, waiting
object TestSupport {
    //The port of R.string.baseUrl
    const val PORT = 8089

    fun startBackend(): StudioServer = StudioServer.start(PORT)

    fun stopBackend() = StudioServer.start(PORT).stop()

    //Sign-in is not rebuilt: the member's id is the clientID preference
    fun signIn(clientID: String) {
        val prefs = PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication())
        prefs.edit().putString("clientID", clientID).commit()
    }

    //Runs the main looper until the condition holds, while background loads finish
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Robolectric queues postValue deliveries on the paused main looper; idling runs them
            // so condition sees their effect.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Lets the background load threads progress between checks.
            Thread.sleep(20)
        }
        fail("condition not met within $timeoutMs ms")
    }

    //One row view of the list bound to each of the rows in turn, as the list reuses a row view while
    //it scrolls; a row is found by the key that a row view bound to it alone gives
    fun recycled(list: RecyclerView, key: (View) -> Any?, vararg rows: Any): View {
        val adapter = list.adapter!!
        fun bound(position: Int, holder: RecyclerView.ViewHolder = adapter.createViewHolder(list, adapter.getItemViewType(position))) =
            holder.also { adapter.bindViewHolder(it, position) }
        // Each candidate position is bound to a fresh holder just to read its key; a row with no
        // match throws.
        val positions = rows.map { row -> (0 until adapter.itemCount).first { key(bound(it).itemView) == row } }
        val holder = bound(positions[0])
        // The same holder is then bound to the remaining rows in order, so the returned view shows
        // the last row.
        positions.drop(1).forEach { bound(it, holder) }
        return holder.itemView
    }

    //The texts of the shown TextViews (buttons included) under view, in layout order
    fun shownTexts(view: View): List<String> {
        // A GONE or INVISIBLE view hides its whole subtree.
        if (view.visibility != View.VISIBLE) return emptyList()
        val texts = ArrayList<String>()
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts.addAll(shownTexts(view.getChildAt(i)))
        return texts
    }
}
