/*
 * Extension helpers that draw a resource bitmap or a string centred on a given point of a Canvas,
 * using the Paint passed in.
 */
package br.com.pelretra.integrador.utils.extensions

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.DrawableRes

/**
 * The bitmap is decoded on every call and drawn at its decoded size; iconSize only sets the offset
 * from x and y to its top-left corner.
 */
fun Canvas.drawIconCentered(paint: Paint, resources: Resources, @DrawableRes iconRes: Int, x: Float, y: Float, iconSize: Float) {
    val bitmap = BitmapFactory.decodeResource(resources, iconRes)
    drawBitmap(bitmap, x - iconSize / 2, y - iconSize / 2, paint)
}

fun Canvas.drawTextCentered(text: String, x: Float, y: Float, paint: Paint) {
    // Ascent is negative and descent positive, so their half-sum is the offset from baseline to
    // mid-height; with ascent -20 and descent 6, yPos is y + 7.
    val yPos = y - (paint.descent() + paint.ascent()) / 2
    // This changes the caller's Paint, and the alignment stays set after the call.
    paint.textAlign = Paint.Align.CENTER
    drawText(text, x, yPos, paint)
}
