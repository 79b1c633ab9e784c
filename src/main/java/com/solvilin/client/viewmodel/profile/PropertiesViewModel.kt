package com.solvilin.client.viewmodel.profile

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.solvilin.client.data.response.PropertiesSection
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.viewmodel.BaseViewModel

class PropertiesViewModel(application: Application) : BaseViewModel(application) {

    val propertiesLiveData = MutableLiveData<List<PropertiesSection>>()
    private var posted = 0
    private var sent = 0

    //The member's profile fields, in sections
    fun getProperties() {
        val type = object : TypeToken<List<PropertiesSection>>() {}.type
        load({
            //The adapters' date picker reads the site's minimum age and date format
            storeSiteDetails(PreferenceHelper.defaultPrefs(getApplication()).getString("recentSiteID", null))
            gson.fromJson<List<PropertiesSection>>(api.get("api/properties", mapOf("clientID" to clientID())), type) },
            { it.isEmpty() }) {
            propertiesLiveData.postValue(it)
        }
    }

    //Sends the edited fields to the backend, which stores them for the member; each post runs on its
    //own thread, so one that comes after a newer one was sent is dropped rather than stored over it
    fun postFields(fields: HashMap<String, String>) {
        // Serialized now on the caller's thread, so later edits to fields don't change this post.
        val body = gson.toJson(HashMap(fields))
        // Numbered on the caller's thread in call order; e.g. with posts 1 and 2 whose threads run
        // 2 first, post 1 finds sent = 2 and is skipped.
        val n = ++posted
        load({ synchronized(this) { if (n > sent) { sent = n; api.post("api/properties", mapOf("clientID" to clientID()), body) } else "" } }) { }
    }
}
