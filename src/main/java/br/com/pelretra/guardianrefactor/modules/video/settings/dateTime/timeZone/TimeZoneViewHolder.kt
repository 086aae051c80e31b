/*
 * Holds one time zone row and fills it from a TimeZone entry.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.timeZone

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemTimeZoneBinding
import br.com.pelretra.guardianrefactor.video.utils.enums.TimeZone

internal class TimeZoneViewHolder(
  private val binding: ItemTimeZoneBinding
) : RecyclerView.ViewHolder(binding.root) {
  fun bind(timeZone: TimeZone, listener: TimeZoneListener) {
    binding.title.text = timeZone.timeZone
    // with(TimeZone) puts the TimeZone companion in scope so its getDescription extension can use
    // the row's context.
    binding.description.text = with(TimeZone) { timeZone.getDescription(itemView.context) }

    // The click listener is set again on each bind, so a recycled row reports the value of the
    // entry it now shows.
    binding.root.setOnClickListener {
      listener.onTimeZoneClicked(timeZone.value)
    }
  }
}
