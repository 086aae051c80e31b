/*
 * Binds one menu item to a row, setting its icon, text, click handling and accessibility
 * description.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.addBottomSheet

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemBottomSheetAddBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.models.GenericRecyclerViewMenuItem

class BottomSheetDashboardAddViewHolder(
    private val binding: ItemBottomSheetAddBinding,
    private val onItemCallbackInvoked: () -> Unit,
): RecyclerView.ViewHolder(binding.root) {
    fun bind(item: GenericRecyclerViewMenuItem) {
        with(binding) {
            iconImageView.setImageResource(item.icon)
            textView.setText(item.text)
            root.setOnClickListener {
                // The item's own action runs before the sheet's callback, so it still executes
                // even when that callback dismisses the sheet.
                item.clickCallback.invoke()
                onItemCallbackInvoked()
            }

            // item.text is a string resource id, which is resolved here to the row's visible text
            // and then tagged as "BUTTON".
            ContentDescriptionValues.setContentId(root, "BUTTON", itemView.context.getString(item.text))
        }
    }
}
