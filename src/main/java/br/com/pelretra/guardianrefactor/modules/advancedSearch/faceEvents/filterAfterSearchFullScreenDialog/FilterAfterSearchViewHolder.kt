/*
 * Shows one group of face attribute filters as a row of selectable chips under a title taken from
 * the first attribute. bind rebuilds the chips from the item's attribute list. Each click records
 * the chip's enum value in the shared item, reports the attribute through the callback and
 * recomputes every chip's state. The state pass first resets the group. It then either checks the
 * first chip when nothing is selected, or marks the selected chip using the matching field of the
 * two filter models, where a value set before the search locks the choice and disables the other
 * chips.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.filterAfterSearchFullScreenDialog

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemAttributesFilterAfterSearchBinding
import br.com.pelretra.guardianrefactor.video.models.FaceEventFiltersModel
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceAttributes
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup

/**
 * filtersBeforeSearch and filtersAfterSearch are read afresh on each state pass, so their current
 * values decide a chip's state at every click or bind.
 */
class FilterAfterSearchViewHolder(
    private val binding: ItemAttributesFilterAfterSearchBinding,
    private val filterAfterSearchAppliedCallback: (attribute: FaceAttributes) -> Unit,
    private val filtersBeforeSearch: FaceEventFiltersModel,
    private val filtersAfterSearch: FaceEventFiltersModel
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Set only by bind. createChips, updateChipsStates and the click listeners all read it, so
     * bind must run first or the access throws UninitializedPropertyAccessException.
     */
    private lateinit var item: FilterAfterSearchFullScreenDialog.FilterAfterSearchRecyclerViewItem

    /**
     * Rebinding replaces the group's chips with a fresh set. updateChipsStates pairs chips with
     * attributes by index, so the group's child order must match attributesList.
     */
    fun bind(item: FilterAfterSearchFullScreenDialog.FilterAfterSearchRecyclerViewItem) {
        this.item = item

        // first() throws NoSuchElementException on an empty attributesList, and the title comes
        // from the first attribute only.
        binding.attributeTitleText.text =
            itemView.context.getString(item.attributesList.first().getChipGroupTitle())

        // Clearing first keeps a recycled holder from keeping the chips of its previous item next
        // to the new ones.
        binding.attributeChipGroup.removeAllViews()
        createChips()
        updateChipsStates()
    }

    private fun createChips() {
        item.attributesList.forEach { attribute ->
            val chipDrawable = ChipDrawable.createFromAttributes(
                itemView.context,
                null,
                0,
                R.style.AdvancedSearchChipFilter
            )

            val chip = Chip(itemView.context).apply {
                setChipDrawable(chipDrawable)
                text = attribute.toString()
                setTextAppearanceResource(R.style.AdvancedSearchChipFilter)

                isChipIconVisible = true

                // The listener reads the holder's item when the click happens and writes the
                // choice into that item, so a later bind of the same item shows the choice again.
                setOnClickListener {
                    item.selectedAttribute = attribute.getEnumValue()

                    filterAfterSearchAppliedCallback(attribute)
                    updateChipsStates()
                }
            }

            binding.attributeChipGroup.addView(chip)
        }
    }

    private fun updateChipsStates() {
        uncheckAllChipsFromGroup()

        // Attributes and chips are walked in parallel by index. Example: with attributes [A, B, C]
        // and selectedAttribute equal to C's enum value, indices 0 and 1 match neither branch and
        // only index 2 reaches the type switch.
        item.attributesList.forEachIndexed { index, attribute ->
            val chip = binding.attributeChipGroup.getChildAt(index) as Chip
            val attributeElement = attribute.getEnumValue()

            // Index 0 is excluded here, so the first chip is only ever checked by the null-or-zero
            // branch below.
            if (attributeElement == item.selectedAttribute && index != 0) {
                // Attributes of any other type fall through and leave their chip unchecked.
                when (attribute) {
                    is FaceEventFilters.Gender -> {
                        setChipStatus(
                            filtersBeforeSearch.gender,
                            filtersAfterSearch.gender,
                            chip
                        )
                    }
                    is FaceEventFilters.Age -> {
                        setChipStatus(
                            filtersBeforeSearch.age,
                            filtersAfterSearch.age,
                            chip
                        )
                    }
                    is FaceEventFilters.Beard -> {
                        setChipStatus(
                            filtersBeforeSearch.beard,
                            filtersAfterSearch.beard,
                            chip
                        )
                    }
                    is FaceEventFilters.Glasses -> {
                        setChipStatus(
                            filtersBeforeSearch.glasses,
                            filtersAfterSearch.glasses,
                            chip
                        )
                    }
                    is FaceEventFilters.Mask -> {
                        setChipStatus(
                            filtersBeforeSearch.mask,
                            filtersAfterSearch.mask,
                            chip
                        )
                    }
                }
            } else if (item.selectedAttribute == null || item.selectedAttribute == 0) {
                // With no selection, or a selection of 0, only the first chip is checked, and it
                // is set enabled.
                if (index == 0) checkChip(chip, clickable = true)
            }
        }
    }

    private fun setChipStatus(
        attributeBeforeSearch: FaceAttributes?,
        attributeAfterSearch: FaceAttributes?,
        chip: Chip
    ) {
        // If both values are null, the selected chip stays unchecked after the reset.
        when {
            attributeBeforeSearch != null -> {
                // A value fixed before the search cannot be changed here. The chip is checked but
                // disabled, and every other chip is dimmed and disabled.
                binding.attributeChipGroup.checkOneChipDisableOthers(chip)
            }
            attributeAfterSearch != null -> {
                checkChip(chip, clickable = true)
            }
        }
    }

    private fun ChipGroup.checkOneChipDisableOthers(chip: Chip) {
        this.children.forEach { target ->
            if (target == chip) {
                checkChip(target as Chip, clickable = false)
            } else {
                disableChip(target as Chip)
            }
        }
    }

    private fun checkChip(chip: Chip, clickable: Boolean? = null) {
        // A null clickable leaves isEnabled as it was; true or false overrides it.
        clickable?.let {
            chip.isEnabled = it
        }

        chip.isChecked = true
        // The check icon replaces the attribute's own icon until uncheckAllChipsFromGroup puts it
        // back.
        chip.setChipIconResource(R.drawable.ic_selected)
    }

    private fun disableChip(chip: Chip) {
        chip.isEnabled = false
        // Neither alpha nor isEnabled is reset by uncheckAllChipsFromGroup. Only the fresh chips
        // made on bind start enabled and opaque.
        chip.alpha = 0.25f
    }

    private fun uncheckAllChipsFromGroup() {
        with(binding.attributeChipGroup) {
            // clearCheck does not restore icons, so each chip's icon is reset to its attribute's
            // own icon by matching index.
            clearCheck()

            children.forEachIndexed { index, child ->
                (child as Chip).setChipIconResource(
                    item.attributesList[index].getChipIconResource())
            }
        }
    }
}
