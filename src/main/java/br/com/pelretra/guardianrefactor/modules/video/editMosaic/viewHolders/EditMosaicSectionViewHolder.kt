/*
 * Binds a section header in the mosaic editor list. When isHideHeader is true it shows the
 * hidden-channels label. Otherwise value fills the page string, so value 2 shows page 2.
 */
package br.com.pelretra.guardianrefactor.modules.video.editMosaic.viewHolders

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemSectionVhBinding

class EditMosaicSectionViewHolder(
    private val binding: ItemSectionVhBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(value: Int, isHideHeader: Boolean) {
        val page = if (isHideHeader) {
            itemView.resources.getString(R.string.hidden_channels)
        } else {
            itemView.resources.getString(R.string.page, value)
        }
        binding.pageText.text = page
    }
}
