/*
 * Shows one CheckableItem in the checkbox-with-icon row and keeps the item's checked flag matched
 * to the checkbox. A tap anywhere on the row is forwarded to the checkbox. Both tap paths
 * therefore run the same listener and update the model the same way.
 */
package br.com.pelretra.guardianrefactor.utils.view.checkableRecyclerView

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemCheckboxWithIconBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class CheckableItemViewHolder(
    private val binding: ItemCheckboxWithIconBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: CheckableItem) {
        binding.apply {
            itemText.text = item.text
            itemIcon.setImageResource(item.icon)
            itemCheckbox.isChecked = item.isChecked

            // Atualiza o estado do checkbox no modelo quando ele é alterado
            itemCheckbox.setOnClickListener {
                // Writes the new state back into the item, so a later rebind after scrolling shows
                // the toggled value rather than the one from the last bind.
                item.isChecked = itemCheckbox.isChecked
                item.onCheckboxClicked(itemCheckbox.isChecked)
            }

            // Faz o checkbox também reagir ao clique no conteúdo
            root.setOnClickListener {
                // performClick toggles the checkbox before its click listener runs, so the
                // listener above reads the new state.
                itemCheckbox.performClick()
            }

            // Uses the label text assigned above, so this must stay after itemText is set.
            ContentDescriptionValues.setContentId(
                root,
                "BUTTON",
                itemText.text.toString(),
            )
        }
    }
}
