/*
 * Fills one recycled About row from an AboutOption. It sets the title, shows the description only
 * when present, hides the arrow for APP_VERSION, wires the tap to the listener and tags the arrow
 * with a content id.
 */
package br.com.pelretra.guardianrefactor.modules.about

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemAboutOptionBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class AboutOptionViewHolder(
    private val binding: ItemAboutOptionBinding,
    private val listener: AboutOptionListener
) : RecyclerView.ViewHolder(binding.root) {

    private val context: Context get() = binding.root.context

    fun bind(option: AboutOption) {
        // Holders are reused across positions, so the arrow is reset to visible first. Otherwise a
        // row that once held APP_VERSION would keep a hidden arrow.
        binding.arrowIcon.visibility = View.VISIBLE
        if (option.isAppVersion()) {
            binding.arrowIcon.visibility = View.GONE
            binding.root.isClickable = false
        }

        // The description is hidden by default for the same reason and shown only for options that
        // return text.
        binding.optionDescription.visibility = View.GONE
        option.getDescription()?.let {
            binding.optionDescription.visibility = View.VISIBLE
            binding.optionDescription.text = it
        }

        binding.optionTitle.text = context.getString(option.getTitleRes())
        binding.root.setOnClickListener { listener.onOptionSelected(option) }
        // The option name, for example TERMS_OF_USE, goes with "ARROW_ICON", so each row's call
        // carries its own option.
        ContentDescriptionValues.setContentId(binding.arrowIcon, "ARROW_ICON", option.name)
    }
}
