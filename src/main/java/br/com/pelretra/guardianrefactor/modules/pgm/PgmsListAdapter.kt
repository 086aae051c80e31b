/*
 * Shows a list of Pgm items as PgmViewHolder rows. Each row gets the listener and an optional
 * alarm device position used in its content ID. The private companion callback diffs each update.
 */
package br.com.pelretra.guardianrefactor.modules.pgm

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.databinding.ItemPgmBinding

class PgmsListAdapter(
    private val listener: PgmListener,
    private val devicePosition: Int? = null
) : ListAdapter<Pgm, PgmViewHolder>(Companion) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PgmViewHolder {
        val binding = ItemPgmBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PgmViewHolder(binding, devicePosition).apply {
            itemView.isNestedScrollingEnabled = true
        }
    }

    override fun onBindViewHolder(holder: PgmViewHolder, position: Int) {
        holder.bind(getItem(position), listener)
    }

    /**
     * Unbinding before the view returns to the pool, or when it fails to recycle, releases the old
     * row's click handlers.
     */
    override fun onViewRecycled(holder: PgmViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: PgmViewHolder): Boolean {
        holder.unbind()
        return super.onFailedToRecycleView(holder)
    }

    private companion object : DiffUtil.ItemCallback<Pgm>() {
        override fun areItemsTheSame(oldItem: Pgm, newItem: Pgm): Boolean {
            // Rows match by index, so two Pgms that both have a null index count as the same item.
            return oldItem.index == newItem.index
        }

        override fun areContentsTheSame(oldItem: Pgm, newItem: Pgm): Boolean {
            // Uses Pgm's equals to decide whether the row must rebind.
            return oldItem == newItem
        }
    }
}
