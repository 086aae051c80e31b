/*
 * Fills one menu row from a GenericRecyclerViewMenuItem. The icon and label come from resource
 * ids, a click on the whole row invokes the item's callback, and the label text becomes the row's
 * content id.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.menu

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemDashboardMenuBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.models.GenericRecyclerViewMenuItem

class MenuViewHolder(private val binding: ItemDashboardMenuBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: GenericRecyclerViewMenuItem) {
        binding.icon.setImageResource(item.icon)
        binding.title.setText(item.text)

        // The listener is replaced on every bind, so a recycled row runs the callback of the item
        // it now shows.
        binding.root.setOnClickListener {
            item.clickCallback.invoke()
        }

        ContentDescriptionValues.setContentId(
            binding.root,
            "BUTTON",
            itemView.context.getString(item.text)
        )
    }
}
