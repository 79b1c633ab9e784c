package com.solvilin.client.extensions

//The studio's brand colours as colour strings, read with Color.parseColor
object ColorHelper {
    @JvmField
    var primaryColor: String = "#1E88E5"

    @JvmField
    var secondaryColor: String = "#FB8C00"

    fun getSecondaryColor(): String = secondaryColor
}
