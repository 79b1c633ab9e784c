package com.solvilin.client.extensions

import android.util.Log

object LogEx {
    fun d(tag: String?, msg: String?) {
        // A null tag logs as empty and a null message as the text "null".
        Log.d(tag ?: "", msg ?: "null")
    }
}
