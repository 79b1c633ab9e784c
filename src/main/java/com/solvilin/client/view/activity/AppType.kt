package com.solvilin.client.view.activity

//Kind of studio the app is built for; R.integer.appType holds the ordinal
enum class AppType {
    /**
     * Ordinals are compared with R.integer.appType, so Studio must stay 0 and Block 1.
     */
    Studio,
    Block
}
