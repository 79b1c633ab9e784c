package com.solvilin.client.data.network

import android.content.Context
import com.solvilin.client.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

//An HTTP answer other than 2xx from the backend
class HttpStatusException(val code: Int, message: String) : IOException(message)

//Plain JSON calls to the studio's backend at the base URL of R.string.baseUrl
class ApiService(context: Context) {

    private val baseUrl = context.getString(R.string.baseUrl)

    fun get(path: String, params: Map<String, String?>): String = call("GET", path, params, null)

    fun post(path: String, params: Map<String, String?>, body: String): String = call("POST", path, params, body)

    private fun call(method: String, path: String, params: Map<String, String?>, body: String?): String {
        // Values are URL-encoded, keys are not, and a null value is sent empty. For example, {"q"
        // to "a b", "x" to null} gives "q=a+b&x=". With no params the URL ends in "?".
        val query = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value ?: "", "UTF-8")}" }
        val connection = URL("$baseUrl$path?$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            if (body != null) {
                // doOutput must be set before outputStream is opened. The body goes out as UTF-8
                // bytes.
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                // errorStream can be null when there is no error body; the message is then empty.
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
                throw HttpStatusException(code, error)
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // This runs on success and on every throw, HttpStatusException included.
            connection.disconnect()
        }
    }
}
