package com.solvilin.client.view.activity

import com.solvilin.client.R
import com.solvilin.client.data.response.MyBookingInfo
import com.solvilin.client.view.adapters.MyBookingsAdapter

//The member's bookings from today on, a tap opens the session detail
class MyBookingsActivity : SessionListActivity<MyBookingInfo>() {
    override val titleRes = R.string.myBookingsTitle
    override fun liveData() = viewModel.bookingsLiveData
    override fun load() = viewModel.getBookings()
    /**
     * The item's day is sessionDate, not digitalStartTime.
     */
    override fun dateOf(item: MyBookingInfo) = item.sessionDate
    override fun section(date: String, items: List<MyBookingInfo>) = MyBookingsAdapter(this, date, items)
}
