package com.solvilin.client.extensions

//The studio's brand colours as colour strings, read with Color.parseColor
object ColorHelper {
    /**
     * The value must stay a form Color.parseColor accepts, or every caller throws
     * IllegalArgumentException.
     */
    var primaryColor: String = "#1E88E5"

    var secondaryColor: String = "#FB8C00"
}
