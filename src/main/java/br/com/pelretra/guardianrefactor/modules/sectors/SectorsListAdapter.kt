/*
 * Shows SectorListItem rows through SectorViewHolder, and ListAdapter diffs each submitted list so
 * only changed rows are rebound.
 */
package br.com.pelretra.guardianrefactor.modules.sectors

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import br.com.pelretra.guardianrefactor.databinding.ItemSectorBinding

class SectorsListAdapter(
    private val onSectorClicked: (Int) -> Unit
) : ListAdapter<SectorListItem, SectorViewHolder>(Companion) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectorViewHolder {
        // The row view is inflated without attaching it, since RecyclerView adds it itself.
        return SectorViewHolder(
            ItemSectorBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: SectorViewHolder, position: Int) {
        holder.setup(getItem(position), onSectorClicked)
    }

    /**
     * Rows match by sector id. Contents compare by data class equality of sector and linkedRule,
     * so a change to either rebinds the row.
     */
    private companion object : DiffUtil.ItemCallback<SectorListItem>() {
        override fun areItemsTheSame(oldItem: SectorListItem, newItem: SectorListItem): Boolean {
            return (oldItem.sector.id == newItem.sector.id)
        }

        override fun areContentsTheSame(oldItem: SectorListItem, newItem: SectorListItem): Boolean {
            return (oldItem == newItem)
        }
    }
}
