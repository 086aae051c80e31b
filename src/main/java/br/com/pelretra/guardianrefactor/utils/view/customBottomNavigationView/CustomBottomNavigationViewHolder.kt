/*
 * Renders one bottom navigation entry in its selected or idle style and handles taps on it. A tap
 * on an idle entry first asks the owning adapter to move the selection here, if the entry is
 * selectable, and then runs the entry's callback. Taps on the already selected entry do nothing.
 * Selected entries show the selected icon at full size with extra-bold green text; idle entries
 * show the default icon scaled to 0.85 with semi-bold text.
 */
package br.com.pelretra.guardianrefactor.utils.view.customBottomNavigationView

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.NavItemBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class CustomBottomNavigationViewHolder(
    private val binding: NavItemBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: BottomNavigationItem, isSelected: Boolean) {
        when (isSelected) {
            true -> selectedState(item)
            else -> idleState(item)
        }
        binding.root.setOnClickListener {
            // isSelected is captured at bind time. It stays current because any selection change
            // rebinds both affected rows.
            if (!isSelected) {
                // Non-selectable entries still run their callback but leave the highlight where it
                // was.
                if (item.isSelectable){
                    (bindingAdapter as CustomBottomNavigationAdapter).updateSelectedPosition(absoluteAdapterPosition)
                }
                item.clickCallback()
            }
        }

        ContentDescriptionValues.setContentId(
            binding.root,
            "BOTTOM_NAV_BUTTON",
            itemView.resources.getString(item.label)
        )
    }

    private fun selectedState(item: BottomNavigationItem) = binding.apply {
        itemIcon.scaleX = 1f
        itemIcon.scaleY = 1f
        itemIcon.setImageResource(item.selectedIcon)
        // The text appearance is applied before the explicit color, so any color inside the style
        // cannot override it.
        itemLabel.setTextAppearance(R.style.ExtraBoldFontStyle)
        itemLabel.setText(item.label)
        itemLabel.setTextColor(itemView.resources.getColor(R.color.new_pelretra_green, null))

    }

    private fun idleState(item: BottomNavigationItem) = binding.apply {
        // Both scales are set on every bind because holders are reused. An idle holder at 0.85 may
        // be rebound as selected and must return to 1.
        itemIcon.scaleX = 0.85f
        itemIcon.scaleY = 0.85f
        itemIcon.setImageResource(item.defaultIcon)
        itemLabel.setTextAppearance(R.style.SemiBoldFontStyle)
        itemLabel.setText(item.label)
        itemLabel.setTextColor(itemView.resources.getColor(R.color.menu_title, null))
    }
}
