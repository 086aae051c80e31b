/*
 * Binds one group row and passes clicks to the listener, along with that row's helper.
 */
package br.com.pelretra.guardianrefactor.modules.group.groupSelector

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemGroupSelectableBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class GroupSelectorViewHolder(
    val binding: ItemGroupSelectableBinding,
    val listener: GroupSelectorListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(helper: GroupSelectorHelper) {
        binding.let {
            it.title.text = helper.group.name
            // mutate keeps the tint from spreading to other rows that share the same drawable
            // state.
            it.icon.drawable.mutate().setTint(itemView.context.getColor(helper.group.groupColor.colorRes))
            it.radio.isChecked = helper.isSelected
            it.groupView.setOnClickListener { listener.onGroupSelected(helper) }

            // The id is one-based, so the first row's radio gets "1".
            ContentDescriptionValues.setContentId(it.radio, "RADIO_BUTTON", "${absoluteAdapterPosition + 1}")
        }
    }

    /**
     * This is the payload path: it refreshes only the radio check and leaves the title, icon and
     * click listener as they were bound.
     */
    fun updateSelected(helper: GroupSelectorHelper) {
        binding.radio.isChecked = helper.isSelected
    }
}
