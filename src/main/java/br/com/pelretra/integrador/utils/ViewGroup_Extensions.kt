/*
 * Inflates a layout sized by this group's layout params without attaching it, as RecyclerView
 * adapters require.
 */
package br.com.pelretra.integrador.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}
