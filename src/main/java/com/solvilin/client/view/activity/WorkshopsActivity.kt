package com.solvilin.client.view.activity

import com.solvilin.client.OFSApplication
import com.solvilin.client.R
import com.solvilin.client.data.response.SessionInfo
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.view.adapters.WorkshopsAdapter

//The workshops of the site in recentSiteID, one WorkshopsAdapter section a date; with no site
//chosen it shows the record-not-found layout
class WorkshopsActivity : SessionListActivity<SessionInfo>() {
    private val prefs = PreferenceHelper.defaultPrefs(OFSApplication.context)
    override val titleRes = R.string.workshopsTitle
    override fun liveData() = viewModel.workshopsLiveData
    /**
     * The site is read at each load, so Try again uses a site chosen in the meantime; null gives
     * the no-data layout.
     */
    override fun load() = viewModel.getWorkshops(prefs.getString("recentSiteID", null))
    override fun dateOf(item: SessionInfo) = item.sessionDate
    override fun section(date: String, items: List<SessionInfo>) = WorkshopsAdapter(this, date, ArrayList(items))
}
