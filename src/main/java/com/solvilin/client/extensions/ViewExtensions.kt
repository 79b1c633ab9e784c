package com.solvilin.client.extensions

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Each call builds a new GradientDrawable, so views never share one mutable background.
 */
fun View.setRectangleContainedDrawable(color: Int, radius: Float) {
    val shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    shape.cornerRadius = radius
    shape.setColor(color)
    background = shape
}

fun View.setRectangleOutlinedDrawable(strokeWidth: Int, strokeColor: Int, fillColor: Int, radius: Float) {
    val shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    shape.cornerRadius = radius
    shape.setColor(fillColor)
    // The stroke width is in pixels.
    shape.setStroke(strokeWidth, strokeColor)
    background = shape
}

fun View.setCircleContainedDrawable(color: Int) {
    val shape = GradientDrawable()
    shape.shape = GradientDrawable.OVAL
    shape.setColor(color)
    background = shape
}

fun TextView.setTextColorRes(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * The font is read from assets again on every call; a missing asset file throws.
 */
fun Activity.getAvertaRegularFont(): Typeface = Typeface.createFromAsset(assets, "fonts/Averta-Regular.ttf")

fun Activity.getAvertaSemiBoldFont(): Typeface = Typeface.createFromAsset(assets, "fonts/Averta-Semibold.ttf")

//Tints the status bar with the studio's primary colour
fun statusBarColor(activity: Activity, window: Window) {
    // The colour is parsed on every call, so a changed ColorHelper.primaryColor shows on the next
    // screen that calls this.
    window.statusBarColor = Color.parseColor(ColorHelper.primaryColor)
}

//A filled button in the studio's secondary colour with white text
fun setSecondaryColorContainedButton(activity: Activity, button: Button) {
    button.setRectangleContainedDrawable(Color.parseColor(ColorHelper.secondaryColor), 12f)
    button.setTextColor(Color.WHITE)
}
