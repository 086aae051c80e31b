/*
 * Draws one attribute row, with the icon in its selected state and the label taken from toString,
 * and reports taps on the icon to the callback.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.attributeBottomSheet

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.databinding.ItemAttributeBinding
import br.com.pelretra.guardianrefactor.utils.extensions.selectedStateBackground
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceAttributes

class AttributesViewHolder(
    private val binding: ItemAttributeBinding,
    private val callback: (FaceAttributes) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(attribute: FaceAttributes, isSelected: Boolean) {
        binding.attributeIcon.let { image ->
            image.isSelected = isSelected
            image.setImageDrawable(
                selectedStateBackground(
                    GuardianApplication.applicationContext(),
                    attribute.getBottomSheetIconResource().first,
                    attribute.getBottomSheetIconResource().second
                )
            )
            // The listener is replaced on every bind, so a recycled row reports the attribute it
            // now shows. Only the icon is clickable, not the label.
            image.setOnClickListener {
                callback(attribute)
            }
        }
        binding.attributeText.text = attribute.toString()
    }
}
