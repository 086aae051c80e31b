/*
 * Binds the TimeZone list to RecyclerView rows, creating a TimeZoneViewHolder for each row and
 * passing it the listener so each row can report taps.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.timeZone

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import br.com.pelretra.guardianrefactor.databinding.ItemTimeZoneBinding
import br.com.pelretra.guardianrefactor.video.utils.enums.TimeZone

internal class TimeZoneAdapter(
  private val listener: TimeZoneListener
) : ListAdapter<TimeZone, TimeZoneViewHolder>(Companion) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeZoneViewHolder {
    val binding = ItemTimeZoneBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return TimeZoneViewHolder(binding)
  }

  override fun onBindViewHolder(holder: TimeZoneViewHolder, position: Int) {
    val timeZone = getItem(position)
    holder.bind(timeZone, listener)
  }
  /**
   * Lets ListAdapter diff submitted lists: two entries count as the same item when their hash
   * codes match, and as unchanged content when they are equal.
   */
  private companion object : DiffUtil.ItemCallback<TimeZone>() {
    override fun areItemsTheSame(oldItem: TimeZone, newItem: TimeZone): Boolean =
      oldItem.hashCode() == newItem.hashCode()

    override fun areContentsTheSame(oldItem: TimeZone, newItem: TimeZone): Boolean =
      oldItem == newItem
  }
}
