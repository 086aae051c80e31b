/*
 * Holds an empty row in the mosaic editing list; it only wraps the layout root and binds nothing.
 */
package br.com.pelretra.guardianrefactor.modules.video.editMosaic.viewHolders

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemEditMosaicEmptyVhBinding

class EditMosaicEmptyItemViewHolder(
    binding: ItemEditMosaicEmptyVhBinding
) : RecyclerView.ViewHolder(binding.root)
