/*
 * Converts dp to pixels using the system display density: 8 at density 2.0 gives 16f.
 */
package br.com.pelretra.integrador.utils

import android.content.res.Resources

fun Int.dpToPx(): Float = Resources.getSystem().displayMetrics.density * this
