/*
 * Binds bottom navigation entries and tracks the selected index, which starts at 0. Selection
 * changes go through the public updateSelectedPosition, which ignores a repeat of the current
 * index. Otherwise it rebinds only the old and new rows, so each holder switches between its
 * selected and idle styles. Replacing the list redraws everything but keeps the current index.
 */
package br.com.pelretra.guardianrefactor.utils.view.customBottomNavigationView

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.NavItemBinding

class CustomBottomNavigationAdapter : RecyclerView.Adapter<CustomBottomNavigationViewHolder>() {

    private var selectedPosition = 0

    private fun setSelectedPosition(value: Int) {
        val oldPosition = selectedPosition
        // Returning early avoids a pointless rebind when a tap targets the row that is already
        // selected.
        if (oldPosition == value) return
        selectedPosition = value
        updateSelectedPosition(oldPosition, selectedPosition)
    }

    private var items = kotlin.collections.arrayListOf<BottomNavigationItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomBottomNavigationViewHolder {
        val binding = NavItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CustomBottomNavigationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CustomBottomNavigationViewHolder, position: Int) {
        val item = items[position]
        // The selected flag is worked out from the stored index at each bind, not kept on the
        // item.
        holder.bind(item, position == selectedPosition)
    }

    override fun getItemCount(): Int = items.size

    fun updateBottomItems(newItems: ArrayList<BottomNavigationItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    fun updateSelectedPosition(newPosition: Int) {
        setSelectedPosition(newPosition)
    }

    private fun updateSelectedPosition(oldPosition: Int, newPosition: Int) {
        // Both rows are refreshed: the old one loses its selected look and the new one gains it.
        // For example, moving from 0 to 2 rebinds only rows 0 and 2.
        notifyItemChanged(oldPosition)
        notifyItemChanged(newPosition)
    }
}
