/*
 * Shows a list of face attributes, marks the row at index selectedAttribute as selected, and
 * passes each tap back through the callback given to the constructor. addAttributes replaces the
 * whole list and redraws it.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.attributeBottomSheet

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemAttributeBinding
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceAttributes

class AttributesAdapter(
    private val callback: (FaceAttributes) -> Unit
) : RecyclerView.Adapter<AttributesViewHolder>() {
    private var attributes = arrayListOf<FaceAttributes>()
    /**
     * This is the position of the highlighted row, not the attribute itself. It is read only when
     * a row is bound, so a change shows only after the rows are rebound, for example through
     * addAttributes. Clicks do not update it.
     */
    var selectedAttribute = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AttributesViewHolder(
        ItemAttributeBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        callback
    )

    override fun onBindViewHolder(holder: AttributesViewHolder, position: Int) =
        holder.bind(attributes[position], selectedAttribute == position)

    override fun getItemCount(): Int = attributes.size

    fun addAttributes(attributes: ArrayList<FaceAttributes>) {
        // Keeps the passed list itself rather than a copy, and notifyDataSetChanged rebinds every
        // row.
        this.attributes = attributes
        notifyDataSetChanged()
    }

    private companion object : DiffUtil.ItemCallback<FaceAttributes>() {
        override fun areItemsTheSame(
            oldItem: FaceAttributes,
            newItem: FaceAttributes
        ): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }

        override fun areContentsTheSame(
            oldItem: FaceAttributes,
            newItem: FaceAttributes
        ): Boolean {
            return oldItem == newItem
        }
    }
}
