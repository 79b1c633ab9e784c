package com.solvilin.client.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.solvilin.client.data.network.ApiService
import com.solvilin.client.data.network.HttpStatusException
import com.solvilin.client.data.response.NetworkErrorInfo
import com.solvilin.client.data.response.NetworkErrorType
import com.solvilin.client.helpers.PreferenceHelper
import java.io.IOException

//Loads from the backend on a background thread and posts the loading state and errors
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    protected val api = ApiService(application)
    protected val gson = Gson()
    private val viewLoading = MutableLiveData<Boolean>()
    val onMessageError = MutableLiveData<NetworkErrorInfo>()

    fun isViewLoading(): LiveData<Boolean> = viewLoading

    //The signed-in member's id
    protected fun clientID(): String? =
        PreferenceHelper.defaultPrefs(getApplication()).getString("clientID", null)

    //The adapters read the chosen site's details from siteDetailsResponse; while none is stored, the
    //details of siteID (else of the first site) are stored
    protected fun storeSiteDetails(siteID: String?) {
        val prefs = PreferenceHelper.defaultPrefs(getApplication())
        // Returns early while any details are stored, so this never replaces a chosen site's
        // details.
        if (prefs.getString("siteDetailsResponse", null) != null) return
        val params = mapOf("clientID" to clientID())
        // With no siteID the first of all sites is stored; an empty site list throws, which load
        // reports as NoResponse.
        PreferenceHelper.set(prefs, "siteDetailsResponse", if (siteID != null) api.get("api/sites/$siteID", params)
            else gson.fromJson(api.get("api/sites", params), JsonArray::class.java)[0].toString())
    }

    //Runs call in the background; a null or empty result posts NoDataLayout, failures post
    //NoInternetLayout (no connection), ServerError (401) or NoResponse with the message
    protected fun <T> load(call: () -> T?, isEmpty: (T) -> Boolean = { false }, onResult: (T) -> Unit) {
        // This uses setValue, so load must be called on the main thread; the background thread
        // below only posts.
        viewLoading.value = true
        Thread {
            try {
                val result = call()
                if (result == null || isEmpty(result)) {
                    onMessageError.postValue(NetworkErrorInfo(NetworkErrorType.NoDataLayout.ordinal, ""))
                } else {
                    // Runs on the background thread: onResult must post and may do network work,
                    // and a throw in it is reported like a failed call.
                    onResult(result)
                }
            } catch (e: HttpStatusException) {
                if (e.code == 401) {
                    onMessageError.postValue(NetworkErrorInfo(NetworkErrorType.ServerError.ordinal, messageOf(e)))
                } else {
                    onMessageError.postValue(NetworkErrorInfo(NetworkErrorType.NoResponse.ordinal, messageOf(e)))
                }
            } catch (e: IOException) {
                onMessageError.postValue(NetworkErrorInfo(NetworkErrorType.NoInternetLayout.ordinal, e.toString()))
            } catch (e: Exception) {
                onMessageError.postValue(NetworkErrorInfo(NetworkErrorType.NoResponse.ordinal, e.toString()))
            } finally {
                // Runs after every outcome, so the progress bar always goes away.
                viewLoading.postValue(false)
            }
        }.start()
    }

    private fun messageOf(e: HttpStatusException): String = try {
        // Reads a {"message": ...} body; a non-JSON body or one with no message gives e.g. "HTTP
        // 500".
        gson.fromJson(e.message, JsonObject::class.java).get("message").asString
    } catch (ignored: Exception) {
        "HTTP ${e.code}"
    }
}
