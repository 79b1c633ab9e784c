package com.solvilin.client.viewmodel.profile

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonArray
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
            storeSiteDetails()
            gson.fromJson<List<PropertiesSection>>(api.get("api/properties", mapOf("clientID" to clientID())), type) },
            { it.isEmpty() }) {
            propertiesLiveData.postValue(it)
        }
    }

    //The profile adapters read the site's minimum age and date format from siteDetailsResponse; when
    //no site was chosen yet, the recent site's details (else the first site's) are stored once
    private fun storeSiteDetails() {
        val prefs = PreferenceHelper.defaultPrefs(getApplication())
        if (prefs.getString("siteDetailsResponse", null) != null) return
        val params = mapOf("clientID" to clientID())
        val id = prefs.getString("recentSiteID", null)
        PreferenceHelper.set(prefs, "siteDetailsResponse", if (id != null) api.get("api/sites/$id", params)
            else gson.fromJson(api.get("api/sites", params), JsonArray::class.java)[0].toString())
    }

    //Sends the edited fields to the backend, which stores them for the member; each post runs on its
    //own thread, so one that comes after a newer one was sent is dropped rather than stored over it
    fun postFields(fields: HashMap<String, String>) {
        val body = gson.toJson(HashMap(fields))
        val n = ++posted
        load({ synchronized(this) { if (n > sent) { sent = n; api.post("api/properties", mapOf("clientID" to clientID()), body) } else "" } }) { }
    }
}
