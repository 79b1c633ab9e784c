package com.solvilin.client.viewmodel.bookings

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.solvilin.client.data.network.HttpStatusException
import com.solvilin.client.data.response.MyBookingInfo
import com.solvilin.client.data.response.PrivateInfo
import com.solvilin.client.data.response.SessionInfo
import com.solvilin.client.viewmodel.BaseViewModel

//The member's bookings, private sessions, a site's workshops and one session, from the backend
class SessionsViewModel(application: Application) : BaseViewModel(application) {

    val bookingsLiveData = MutableLiveData<List<MyBookingInfo>>()
    val privateLiveData = MutableLiveData<List<PrivateInfo>>()
    val sessionLiveData = MutableLiveData<SessionInfo>()
    val workshopsLiveData = MutableLiveData<List<SessionInfo>>()

    //MyBookingsAdapter needs siteDetailsResponse: with none stored (no location chosen yet) the
    //details of the first booking's site are stored before the list is posted
    fun getBookings() {
        load({ list<MyBookingInfo>("api/bookings") }, { it.isEmpty() }) {
            // it[0] exists, because the isEmpty check keeps empty lists from reaching here.
            storeSiteDetails(it[0].siteID)
            bookingsLiveData.postValue(it)
        }
    }

    fun getPrivateSessions() {
        load({ list<PrivateInfo>("api/private") }, { it.isEmpty() }) { privateLiveData.postValue(it) }
    }

    //The workshops of a site; no site chosen (siteID null) gives no data, like a site without workshops
    fun getWorkshops(siteID: String?) {
        load({
            siteID?.let {
                // An empty body gives null from Gson and so the no-data layout, as does an empty
                // array.
                gson.fromJson(api.get("api/workshops", mapOf("clientID" to clientID(), "siteID" to it)), Array<SessionInfo>::class.java)?.toList()
            }
        }, { it.isEmpty() }) {
            workshopsLiveData.postValue(it)
        }
    }

    //A session the backend no longer has (404) shows the no-data layout
    fun getSession(sessionID: String?, sessionDate: String?, siteID: String?) {
        load({
            try {
                val params = mapOf("clientID" to clientID(), "sessionID" to sessionID, "sessionDate" to sessionDate, "siteID" to siteID)
                gson.fromJson(api.get("api/session", params), SessionInfo::class.java)
            } catch (e: HttpStatusException) {
                // Other codes go on to load's handling: 401 as ServerError, the rest as
                // NoResponse.
                if (e.code == 404) null else throw e
            }
        }) { sessionLiveData.postValue(it) }
    }

    /**
     * Inline and reified so the TypeToken carries the real element type; without that, Gson would
     * build generic maps instead of T.
     */
    private inline fun <reified T> list(path: String): List<T> =
        gson.fromJson(api.get(path, mapOf("clientID" to clientID())), object : TypeToken<List<T>>() {}.type)
}
