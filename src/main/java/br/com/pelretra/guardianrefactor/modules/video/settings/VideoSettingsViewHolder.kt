/*
 * Fills one settings row from an EnumConfig and reports taps on that row to the given
 * ConfigListener.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemVideoSettingsBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class VideoSettingsViewHolder(
    val binding: ItemVideoSettingsBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Each bind replaces the click listener, so a recycled holder reports its current entry; the
     * resolved title is used for both the visible text and the content id.
     */
    fun bind(config: EnumConfig, listener: ConfigListener) {

        val menuTitle = itemView.context.getString(config.menuTitle)

        binding.icon.setImageResource(config.menuIcon)
        binding.title.text = menuTitle
        binding.description.text = itemView.context.getString(config.menuSubtitle)

        binding.listItem.apply {
            setOnClickListener {
                listener.onMenuPressed(config)
            }
            ContentDescriptionValues.setContentId(
                this,
                "SETTINGS_VIDEO",
                menuTitle
            )
        }
    }
}
