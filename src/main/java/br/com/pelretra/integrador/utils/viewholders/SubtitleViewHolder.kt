/*
 * Binds a section heading row: setup writes the given text into subtitleTextView, or clears it
 * when the text is null.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R

class SubtitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setup(title: String?) {
        itemView.findViewById<TextView>(R.id.subtitleTextView).text = title
    }
}
