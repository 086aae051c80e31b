/*
 * Binds a group header in an expandable list: assigning title writes it into the subtitle view,
 * and expanding or collapsing turns the expand marker half a turn before the base group holder
 * does its own work.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import br.com.pelretra.integrador.R

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class ExpandableSubtitleViewHolder(itemView: View) : GroupViewHolder(itemView) {
    var title: String? = null
        set(value) {
            field = value
            itemView.findViewById<TextView>(R.id.subtitleTextView).text = value
        }

    override fun expand() {
        // Rotates about the marker's centre from 0 to 180 degrees over 300 ms, and fillAfter keeps
        // it flipped once done; collapse runs the same turn in reverse.
        val animation = RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 300
        animation.fillAfter = true
        itemView.findViewById<ImageView>(R.id.expandMark).startAnimation(animation)
        super.expand()
    }

    override fun collapse() {
        val animation = RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 300
        animation.fillAfter = true
        itemView.findViewById<ImageView>(R.id.expandMark).startAnimation(animation)
        super.collapse()
    }
}
