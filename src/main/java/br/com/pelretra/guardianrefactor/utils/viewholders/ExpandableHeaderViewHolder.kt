/*
 * Binds an expandable header row by setting its title and showing an up arrow when expanded, a
 * down arrow when collapsed, or no arrow.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemExpandableHeaderDefaultBinding

class ExpandableHeaderViewHolder(val binding:ItemExpandableHeaderDefaultBinding): RecyclerView.ViewHolder(binding.root) {

    fun bind(title:String, isExpanded:Boolean, shouldShowIndicator:Boolean) {
        binding.run {
            headerTitle.text = title
            if (shouldShowIndicator) {
                arrowIcon.setImageResource(if (isExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down)
            } else {
                // Clearing the image matters because a recycled holder could still show the arrow
                // from an earlier bind.
                arrowIcon.setImageDrawable(null)
            }
        }
    }

}
