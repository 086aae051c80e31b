/*
 * Fills one help-menu row from a HelpItem: its icon, its title and description strings, and a
 * click that reports the item back to the listener.
 */
package br.com.pelretra.guardianrefactor.modules.help

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemMenuBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.enums.HelpItem

class HelpItemViewHolder(private val binding: ItemMenuBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: HelpItem, listener: HelpListener) {
        binding.itemIcon.apply {
            setImageResource(item.icon)
        }
        binding.itemTitle.text = itemView.context.getString(item.title)
        binding.itemDescription.text = itemView.context.getString(item.description)
        // Set on every bind, so a recycled row reports the item it now shows, not an earlier one.
        binding.itemLayout.setOnClickListener {
            listener.onItemClicked(item)
        }
        ContentDescriptionValues.setContentId(binding.arrowIcon, "ARROW_ICON", item.name)
    }
}
