/*
 * Applies one fixed typeface to the spanned text both when measuring and when drawing, so measured
 * widths match the glyphs that get drawn.
 */
package br.com.pelretra.guardianrefactor.utils.custom

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class GuardianTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.typeface = typeface
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = typeface
    }
}
