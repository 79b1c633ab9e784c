package com.solvilin.client.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solvilin.client.OFSApplication
import com.solvilin.client.R
import com.solvilin.client.data.response.City
import com.solvilin.client.data.response.SiteDetailsInfo
import com.solvilin.client.data.response.SiteListRowModel
import com.solvilin.client.databinding.NointernetAndNodataLayoutBinding
import com.solvilin.client.extensions.statusBarColor
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.view.adapters.SiteListAdapter
import com.solvilin.client.view.callbacks.GetSelectLocation
import com.solvilin.client.viewmodel.MyViewModelFactory
import com.solvilin.client.viewmodel.location.LocationViewModel

//The choice of location: the sites as banner, country and state rows (SiteListAdapter); a choice
//stores recentSiteID, siteDetailsResponse and siteCount, which the other screens read
class LocationActivity : AppCompatActivity(), GetSelectLocation {

    /**
     * This runs at construction, so it relies on OFSApplication.context having been set in
     * Application.onCreate.
     */
    private val prefs = PreferenceHelper.defaultPrefs(OFSApplication.context)
    private lateinit var viewModel: LocationViewModel
    private lateinit var mainLayout: RecyclerView
    private lateinit var noInternetNoDataLayoutBinding: NointernetAndNodataLayoutBinding
    private var sites: List<SiteDetailsInfo> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_location, null)
        // The binding is taken from the inflated root before setContentView; that root holds the
        // included error layout.
        noInternetNoDataLayoutBinding = NointernetAndNodataLayoutBinding.bind(root)
        setContentView(root)
        statusBarColor(this, window)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.locationTitle)
        setSupportActionBar(toolbar)
        mainLayout = findViewById(R.id.mainLayout)
        mainLayout.layoutManager = LinearLayoutManager(this)

        viewModel = ViewModelProvider(this, MyViewModelFactory(application, arrayOf())).get(LocationViewModel::class.java)
        viewModel.sitesLiveData.observe(this) {
            // The list is kept for onSelectLocation, which looks the chosen siteID up here.
            sites = it
            mainLayout.visibility = View.VISIBLE
            noInternetNoDataLayoutBinding.noInternetAndNoDataErrorLayout.visibility = View.GONE
            // A new adapter is built from new rows on each load, so expanded and selected flags
            // start over.
            mainLayout.adapter = SiteListAdapter(this, rowsOf(it), this)
        }
        viewModel.isViewLoading().observe(this) {
            findViewById<View>(R.id.progressBar).visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.onMessageError.observe(this) { showNetworkError(this, mainLayout, noInternetNoDataLayoutBinding, it) }
        // Try again refetches; the sites observer hides the error layout once data arrives.
        noInternetNoDataLayoutBinding.btnTryagain.setOnClickListener { viewModel.getSites() }
        viewModel.getSites()
    }

    //Banner rows (type 1) for the sites with a banner, then a country row (2) a country, each followed
    //by its state rows (3) holding the state's sites as cities
    private fun rowsOf(sites: List<SiteDetailsInfo>): List<SiteListRowModel> {
        val rows = ArrayList<SiteListRowModel>()
        // Banner rows come first, in the backend's order. A site with a banner also appears again
        // under its state.
        sites.filter { it.locationBanner.isNotEmpty() }.forEach {
            rows.add(SiteListRowModel(1, banner = SiteListRowModel.Banner(it.locationBanner, it.siteID, it.siteName, it.siteCountry)))
        }
        // groupBy keeps first-seen order. For example, sites in US/NY, CA/ON and US/TX give rows
        // US, NY, TX, CA, ON.
        sites.groupBy { it.siteCountry }.forEach { (country, inCountry) ->
            rows.add(SiteListRowModel(2, country = SiteListRowModel.Country(country)))
            inCountry.groupBy { it.siteState }.forEach { (state, inState) ->
                val cities = inState.map { City(it.siteID, it.siteCity, it.siteCountry) }
                rows.add(SiteListRowModel(3, state = SiteListRowModel.State(state, cities)))
            }
        }
        return rows
    }

    //A banner or city choice stores the site; an uncheck (empty ids, false) clears the choice
    override fun onSelectLocation(siteID: String, siteName: String, siteCountry: String, isChecked: Boolean) {
        // An id not in the current list clears the choice, the same as an uncheck.
        val site = sites.firstOrNull { it.siteID == siteID }
        if (isChecked && site != null) {
            PreferenceHelper.set(prefs, "recentSiteID", site.siteID)
            PreferenceHelper.set(prefs, "siteDetailsResponse", Gson().toJson(site))
            // siteCount counts all sites, not just those in the chosen country.
            PreferenceHelper.set(prefs, "siteCount", sites.size)
        } else {
            PreferenceHelper.set(prefs, "recentSiteID", null)
            // siteCount keeps its earlier value on an uncheck.
            PreferenceHelper.set(prefs, "siteDetailsResponse", null)
        }
    }
}
