/*
 * Feeds a list of CheckableItem rows into a RecyclerView. Each row gets a newly inflated
 * checkbox-with-icon layout, and its view holder fills that layout in. Callers swap in a whole new
 * list through updateList, which redraws every row.
 */
package br.com.pelretra.guardianrefactor.utils.view.checkableRecyclerView

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemCheckboxWithIconBinding

class CheckableItemAdapter : RecyclerView.Adapter<CheckableItemViewHolder>() {

    private var items: List<CheckableItem> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckableItemViewHolder {
        val binding = ItemCheckboxWithIconBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CheckableItemViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CheckableItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * The given list reference is kept as is. No diff is made against the previous list, so every
     * row is rebound even if only one item changed.
     */
    fun updateList(newList: List<CheckableItem>) {
        items = newList
        notifyDataSetChanged()
    }
}
