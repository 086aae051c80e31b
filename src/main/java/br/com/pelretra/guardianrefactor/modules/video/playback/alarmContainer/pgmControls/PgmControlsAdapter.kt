/*
 * Lists alarm devices whose rows can each reveal a PGM list, with showingPgmsIndex naming the one
 * row that shows it. Its setter sends Boolean payloads that the payload bind passes to
 * setupPgmList, so toggling avoids a full bind. Holders are unbound on detach, recycle and failed
 * recycle, and bound again on attach.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.pgmControls

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.databinding.ItemPgmDeviceBinding
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackListener

class PgmControlsAdapter(val devices: List<AlarmDevice>, val listener: PlaybackListener): RecyclerView.Adapter<PgmControlsViewHolder>(){

    // The Boolean payload tells the holder whether to show its PGM list
    var showingPgmsIndex: Int? = null
        set(value) {
            // With 1 shown, setting 4 hides 1, shows 4 and stores 4. Setting 4 again hides 4 and
            // stores null.
            val oldValue = field
            val newValue = when(value) {
                oldValue -> {
                    if (value != null) notifyItemChanged(value, false)
                    null
                }
                else -> {
                    if (oldValue != null) notifyItemChanged(oldValue, false)
                    if (value != null) notifyItemChanged(value, true)
                    value
                }
            }

            field = newValue
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PgmControlsViewHolder =
        PgmControlsViewHolder(
            binding = ItemPgmDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            listener = listener
        )

    override fun onBindViewHolder(holder: PgmControlsViewHolder, position: Int) {
        holder.bind(devices[position], position == showingPgmsIndex)
    }

    override fun onBindViewHolder(holder: PgmControlsViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payloads are applied in order, so when several are merged the last Boolean decides.
        val partialUpdates = payloads.filterIsInstance<Boolean>()

        when {
            partialUpdates.isNotEmpty() -> {
                partialUpdates.forEach { showPgms ->
                    holder.setupPgmList(showPgms)
                }
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: PgmControlsViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: PgmControlsViewHolder): Boolean {
        // Unbinds even when the view cannot be recycled, and keeps RecyclerView's default answer.
        holder.unbind()
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewAttachedToWindow(holder: PgmControlsViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Detach unbinds, so a holder reattached from cache is bound again here.
        val position = holder.adapterPosition
        // Holders without an adapter position stay unbound, as detach left them.
        if (position != RecyclerView.NO_POSITION) {
            holder.unbind()
            // Binding reads showingPgmsIndex as it is now, so the PGM state sent earlier by
            // payload is rebuilt.
            holder.bind(devices[position], position == showingPgmsIndex)
        }
    }

    override fun onViewDetachedFromWindow(holder: PgmControlsViewHolder) {
        holder.unbind()
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int = devices.size
}
