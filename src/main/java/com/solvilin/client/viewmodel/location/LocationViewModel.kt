/*
 * Loads the member's sites from api/sites into sitesLiveData; a null body or an empty array posts
 * the no-data error instead of an empty list.
 */
package com.solvilin.client.viewmodel.location

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.solvilin.client.data.response.SiteDetailsInfo
import com.solvilin.client.viewmodel.BaseViewModel

class LocationViewModel(application: Application) : BaseViewModel(application) {

    val sitesLiveData = MutableLiveData<List<SiteDetailsInfo>>()

    fun getSites() {
        load({ gson.fromJson(api.get("api/sites", mapOf("clientID" to clientID())), Array<SiteDetailsInfo>::class.java)?.toList() },
            { it.isEmpty() }) {
            sitesLiveData.postValue(it)
        }
    }
}
