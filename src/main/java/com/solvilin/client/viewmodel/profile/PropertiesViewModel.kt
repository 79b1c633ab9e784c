package com.solvilin.client.viewmodel.profile

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.solvilin.client.data.response.PropertiesSection
import com.solvilin.client.viewmodel.BaseViewModel

class PropertiesViewModel(application: Application) : BaseViewModel(application) {

    val propertiesLiveData = MutableLiveData<List<PropertiesSection>>()

    //The member's profile fields, in sections
    fun getProperties() {
        val type = object : TypeToken<List<PropertiesSection>>() {}.type
        load({ gson.fromJson<List<PropertiesSection>>(api.get("api/properties", mapOf("clientID" to clientID())), type) },
            { it.isEmpty() }) {
            propertiesLiveData.postValue(it)
        }
    }

    //Sends the edited fields to the backend, which stores them for the member
    fun postFields(fields: HashMap<String, String>) {
        val body = gson.toJson(HashMap(fields))
        load({ api.post("api/properties", mapOf("clientID" to clientID()), body) }) { }
    }
}
