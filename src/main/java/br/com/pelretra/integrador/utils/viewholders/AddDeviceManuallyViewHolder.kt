/*
 * Binds the add-manually list row: setup attaches the given listener to its addManuallyButton
 * layout, and passing null leaves the button without a click handler.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R

class AddDeviceManuallyViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    fun setup(onClickListener: View.OnClickListener?) {

        val button = itemView.findViewById<LinearLayout>(R.id.addManuallyButton)
        button.setOnClickListener(onClickListener)
    }
}
