/*
 * Loads the signed-in member's stats from api/stats through BaseViewModel.load and posts them to
 * statsLiveData; only a null parse counts as no data.
 */
package com.solvilin.client.viewmodel.home

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.solvilin.client.data.response.StatsInfo
import com.solvilin.client.viewmodel.BaseViewModel

class StatsViewModel(application: Application) : BaseViewModel(application) {

    val statsLiveData = MutableLiveData<StatsInfo>()

    fun getStats() {
        load({ gson.fromJson(api.get("api/stats", mapOf("clientID" to clientID())), StatsInfo::class.java) }) {
            statsLiveData.postValue(it)
        }
    }
}
