package com.solvilin.client.view.activity

import com.solvilin.client.R
import com.solvilin.client.data.response.PrivateInfo
import com.solvilin.client.view.adapters.PrivateAdapter

//The member's private sessions from today on, a tap opens the session detail
class PrivateSessionsActivity : SessionListActivity<PrivateInfo>() {
    override val titleRes = R.string.privateSessionsTitle
    override fun liveData() = viewModel.privateLiveData
    override fun load() = viewModel.getPrivateSessions()
    /**
     * The item's day is sessionDate, not startTime with its timezone.
     */
    override fun dateOf(item: PrivateInfo) = item.sessionDate
    override fun section(date: String, items: List<PrivateInfo>) = PrivateAdapter(this, date, items)
}
