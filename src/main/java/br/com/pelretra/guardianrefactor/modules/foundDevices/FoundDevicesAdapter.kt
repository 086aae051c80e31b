package br.com.pelretra.guardianrefactor.modules.foundDevices

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.databinding.ItemFoundDeviceBinding
import br.com.pelretra.guardianrefactor.modules.foundDevices.helpers.FoundDevicesListener
import br.com.pelretra.guardianrefactor.modules.foundDevices.viewHolders.FoundAlarmViewHolder
import br.com.pelretra.guardianrefactor.modules.foundDevices.viewHolders.FoundVideoViewHolder
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.models.DeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel

import java.security.InvalidParameterException

/**
 * Rows are (key, model) pairs. addItem treats a matching key as the same device.
 */
class FoundDevicesAdapter(
    private val onDeviceClickedListener: FoundDevicesListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<Pair<String, DeviceModel>>()

    override fun getItemCount(): Int = items.size

    /**
     * Only alarm and video models have a row type. Any other model throws.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position].second
        return when (item) {
            is AlarmDeviceModel -> HomeItemType.ALARM_DEVICE.ordinal
            is VideoDeviceModel -> HomeItemType.VIDEO_DEVICE.ordinal
            else -> throw InvalidParameterException()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        if (viewType == HomeItemType.ALARM_DEVICE.ordinal) {
            val binding = ItemFoundDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            FoundAlarmViewHolder(binding, onDeviceClickedListener)
        } else {
            val binding = ItemFoundDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            FoundVideoViewHolder(binding, onDeviceClickedListener)
        }

    /**
     * These casts hold because getItemViewType picked the holder from this same item's model type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is FoundAlarmViewHolder -> holder.bind(item.second as AlarmDeviceModel)
            is FoundVideoViewHolder -> holder.bind(item.second as VideoDeviceModel)
        }
    }

    /**
     * Removes rows whose key is not in newDevices, then passes each new pair to addItem, which
     * replaces a known key in place and appends the rest.
     */
    fun checkItems(newDevices: Set<Pair<String, DeviceModel>>) {
        items.indices.reversed().filter { i -> newDevices.none { it.first == items[i].first } }
            .forEach { updateItem(it, false, items[it]) }
        newDevices.forEach { addItem(it) }
    }

    private fun updateItem(
        index: Int,
        isNewDevice: Boolean,
        device: Pair<String, DeviceModel>
    ) {
        if (isNewDevice) {
            items[index] = device
            notifyItemChanged(index)
        } else {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * An identical pair is ignored, a known key replaces its row in place, and anything else is
     * appended at the end.
     */
    fun addItem(infoPair: Pair<String, DeviceModel>) {
        if (items.contains(infoPair)) return

        items.indexOfFirst { it.first == infoPair.first }.takeIf { it != -1 }?.let {
            updateItem(it, true, infoPair)
        } ?: run {
            items.add(infoPair)
            notifyItemInserted(items.lastIndex)
        }
    }
}
