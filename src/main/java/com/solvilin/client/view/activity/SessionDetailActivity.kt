/*
 * Shows one session's details. onCreate sets up the toolbar and error views, gets a
 * SessionsViewModel and observes it, then asks it for the session named by the intent extras. The
 * view model loads on a background thread and answers through three LiveData: the session fills
 * the text views and shows mainLayout, the loading flag drives the progress bar, and errors go to
 * showNetworkError. Try again repeats the same request.
 */
package com.solvilin.client.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.solvilin.client.R
import com.solvilin.client.databinding.NointernetAndNodataLayoutBinding
import com.solvilin.client.extensions.DateFormat
import com.solvilin.client.extensions.convertDate
import com.solvilin.client.extensions.convertTime
import com.solvilin.client.extensions.statusBarColor
import com.solvilin.client.viewmodel.MyViewModelFactory
import com.solvilin.client.viewmodel.bookings.SessionsViewModel

//The session that the extras sessionID, sessionDate and siteID name, loaded from the backend
class SessionDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_detail)
        val errorViews = NointernetAndNodataLayoutBinding.bind(findViewById(android.R.id.content))
        val mainLayout = findViewById<View>(R.id.mainLayout)
        val progressBar = findViewById<View>(R.id.progressBar)
        statusBarColor(this, window)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        findViewById<TextView>(R.id.toolbarTitle).setText(R.string.sessionDetailTitle)
        setSupportActionBar(toolbar)

        // With no extra params, the factory picks the constructor that takes only the application,
        // SessionsViewModel(application).
        val viewModel = ViewModelProvider(this, MyViewModelFactory(application, arrayOf())).get(SessionsViewModel::class.java)
        viewModel.sessionLiveData.observe(this) {
            findViewById<TextView>(R.id.sessionName).text = it.sessionName
            findViewById<TextView>(R.id.sessionDate).text =
                convertDate(it.sessionDate, DateFormat.DateFormat2.value, DateFormat.DateFormat7.value)
            findViewById<TextView>(R.id.sessionTime).text = convertTime(
                it.digitalStartTime, DateFormat.TimeFormat1.value, DateFormat.TimeFormat2.value
            ) + " \u2022 " + it.duration + " \u2022 " + it.digitalTimeZone
            findViewById<TextView>(R.id.instructorName).text = it.instructor
            // An empty roomName shows only the site name; otherwise the site and room are joined
            // by a bullet, as in "Site • Room".
            findViewById<TextView>(R.id.location).text =
                if (it.roomName.isEmpty()) it.siteName else it.siteName + " \u2022 " + it.roomName
            // Hides the error layout again, so a session that arrives after a failed try replaces
            // the error view.
            mainLayout.visibility = View.VISIBLE
            errorViews.noInternetAndNoDataErrorLayout.visibility = View.GONE
        }
        viewModel.isViewLoading().observe(this) { progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.onMessageError.observe(this) { showNetworkError(this, mainLayout, errorViews, it) }
        // The extras are read on each call, so Try again resends the same three values; a session
        // the backend answers with 404 comes back as the no-data error.
        val load = {
            viewModel.getSession(intent.getStringExtra("sessionID"), intent.getStringExtra("sessionDate"), intent.getStringExtra("siteID"))
        }
        errorViews.btnTryagain.setOnClickListener { load() }
        load()
    }
}
