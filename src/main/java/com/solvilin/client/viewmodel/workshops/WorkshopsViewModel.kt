package com.solvilin.client.viewmodel.workshops

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.solvilin.client.data.response.SessionInfo
import com.solvilin.client.viewmodel.BaseViewModel

class WorkshopsViewModel(application: Application) : BaseViewModel(application) {

    val workshopsLiveData = MutableLiveData<List<SessionInfo>>()

    //No site chosen (siteID null) gives no data, like a site without workshops
    fun getWorkshops(siteID: String?) {
        load({
            siteID?.let {
                gson.fromJson(api.get("api/workshops", mapOf("clientID" to clientID(), "siteID" to it)), Array<SessionInfo>::class.java)?.toList()
            }
        }, { it.isEmpty() }) {
            workshopsLiveData.postValue(it)
        }
    }
}
