/*
 * Shows GpsChipItem chips and keeps the selection in the items themselves. onChipPressed is the
 * entry point for a press. A checked press unchecks every other checked item, checks the pressed
 * one, refreshes both rows and reports the index through onNewDeviceSelected.
 */
package br.com.pelretra.guardianrefactor.modules.gps.gpsChip

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import br.com.pelretra.guardianrefactor.databinding.ItemGpsChipBinding

class GpsChipAdapter(private val listener: GpsChipListener) :
    ListAdapter<GpsChipItem, GpsChipViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GpsChipViewHolder {
        val binding = ItemGpsChipBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return GpsChipViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: GpsChipViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun setupItems(items: List<GpsChipItem>) {
        submitList(items)
    }

    fun onChipPressed(index: Int, isChecked: Boolean) {
        // An uncheck press leaves every item as it is, so the current selection stays.
        if(!isChecked) return

        checkItem(index)
    }

    /**
     * Items are changed in place through their var flag rather than by submitting a new list, and
     * index must lie within currentList.
     */
    private fun checkItem(index: Int) {
        val currentList = currentList

        val item = currentList[index]

        currentList.forEachIndexed { i, it ->
            if (i != index && it.isChecked) {
                it.isChecked = false
                notifyItemChanged(i, false)
            }
        }

        item.isChecked = true
        notifyItemChanged(index, true)

        listener.onNewDeviceSelected(index)
    }

    /**
     * Both checks compare whole items, including isChecked, so ("A", true) and ("A", false) count
     * as different items.
     */
    private object DiffCallback : DiffUtil.ItemCallback<GpsChipItem>() {
        override fun areItemsTheSame(oldItem: GpsChipItem, newItem: GpsChipItem) =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: GpsChipItem, newItem: GpsChipItem) =
            oldItem == newItem
    }
}
