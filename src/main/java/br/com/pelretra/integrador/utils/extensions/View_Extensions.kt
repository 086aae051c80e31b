/*
 * Visibility shorthands; hiding uses GONE, so the view also gives up its layout space.
 */
package br.com.pelretra.integrador.utils.extensions

import android.view.View

fun View.hide() {
    this.visibility = View.GONE
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}
