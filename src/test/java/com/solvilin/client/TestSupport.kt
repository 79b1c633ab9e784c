package com.solvilin.client

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met within $timeoutMs ms")
    }

    //The texts of the shown TextViews (buttons included) under view, in layout order
    fun shownTexts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val texts = ArrayList<String>()
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts.addAll(shownTexts(view.getChildAt(i)))
        return texts
    }
}
