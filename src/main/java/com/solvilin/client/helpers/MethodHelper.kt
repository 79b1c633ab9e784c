package com.solvilin.client.helpers

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.solvilin.client.R

object MethodHelper {

    fun isNull(value: Any?): Boolean = value == null

    //A short title leaves room for a one-line status with its icon; a long one wraps, so the
    //status is split over two lines beside it
    fun isStatusOneLineOrNot(title: String): Boolean = title.length <= 24

    //Shown when the backend refuses the stored sign-in: its button clears it and closes the screen
    fun logoutDialog(activity: Activity) {
        // The dialog can't be cancelled, so Logout is the only way out of it.
        AlertDialog.Builder(activity)
            .setTitle(R.string.sessionExpiredTitle)
            .setMessage(R.string.sessionExpiredMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.btnLogout) { dialog, _ ->
                val prefs = PreferenceHelper.defaultPrefs(activity)
                // Only the sign-in keys are removed; recentSiteID, siteDetailsResponse and
                // siteCount stay.
                prefs.edit().remove("clientID").remove("firstName").remove("lastName").remove("fullName").apply()
                dialog.dismiss()
                // This finishes only this activity; screens below it in the back stack remain.
                activity.finish()
            }
            .show()
    }
}
