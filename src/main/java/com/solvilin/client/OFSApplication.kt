package com.solvilin.client

import android.app.Application
import android.content.Context

//The application named in the manifest; keeps the application context for the app's helpers
class OFSApplication : Application() {

    companion object {
        /**
         * This is set in onCreate. Application.onCreate runs before any activity, so fields that
         * activities build at construction can read it; a read before then throws.
         */
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
