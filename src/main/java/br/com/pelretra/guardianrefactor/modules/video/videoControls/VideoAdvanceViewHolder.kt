/*
 * Renders one speed row by picking an icon, a label and a background colour, then wiring a click
 * that reports the speed and runs the dismiss callback. bind runs again on each reuse, so every
 * view it touches is set from the item rather than kept from a previous row.
 */
package br.com.pelretra.guardianrefactor.modules.video.videoControls

import android.content.Context

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemVideoAdvanceBinding
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed

class VideoAdvanceViewHolder(
    private val binding: ItemVideoAdvanceBinding,
    private val listener: SelectSpeedListener
) : RecyclerView.ViewHolder(binding.root) {

    private val context: Context = itemView.context

    fun bind(item: PlaybackSpeed, selectedSpeed: PlaybackSpeed, dialogCallback: () -> Unit) {
        // X1 uses a fixed drawable tinted green instead of its own imgRes. getDrawable may return
        // null, which is why setTint uses a safe call.
        val icon = if (item == PlaybackSpeed.X1) {
            AppCompatResources.getDrawable(context, R.drawable.ic_fast_landscape)
        } else {
            AppCompatResources.getDrawable(context, item.imgRes)
        }
        if (item == PlaybackSpeed.X1) icon?.setTint(context.getColor(R.color.kelly_green))

        val velocidade = when (item) {
            PlaybackSpeed.X16 -> "16x"
            PlaybackSpeed.X8 -> "8x"
            PlaybackSpeed.X4 -> "4x"
            PlaybackSpeed.X2 -> "2x"
            PlaybackSpeed.X1 -> "normal"
            PlaybackSpeed.X05 -> "0.5x"
            PlaybackSpeed.X025 -> "0.25x"
            PlaybackSpeed.X0125 -> "0.125x"
        }
        val texto = context.getString(R.string.video_speed, velocidade)
        // Only the row equal to selectedSpeed gets the selected colour, and all others get the
        // popup background. For example, with X2 selected only the 2x row is highlighted.
        val color = if(item == selectedSpeed) R.color.selected_item_dialog else R.color.landscape_popup_bg
        with(binding) {
            itemVideoAdvance.setBackgroundColor(context.getColor(color))
            iconVideoAdvance.setImageDrawable(icon)
            textVideoAdvance.text = texto
        }
        setupListeners(item, dialogCallback)
    }

    private fun setupListeners(speed: PlaybackSpeed, dialogCallback: () -> Unit) {
        // Setting the listener replaces any previous one, so a reused row reports only its current
        // speed. The listener is notified before the dialog closes.
        binding.itemVideoAdvance.setOnClickListener {
            listener.onSpeedSelected(speed)
            dialogCallback()
        }
    }
}
