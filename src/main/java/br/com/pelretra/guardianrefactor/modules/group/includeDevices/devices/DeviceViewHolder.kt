/*
 * Shows one selectable device row: bind looks up the device's display name by its id and type,
 * writes it and the stored selection into the row, and tags the checkbox with an accessibility id.
 * A tap on the row flips the checkbox, copies the new state into the bound DeviceHelper and
 * reports it to the listener, so the held DeviceHelper is the state that binding and clicks share.
 */
package br.com.pelretra.guardianrefactor.modules.group.includeDevices.devices

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.databinding.ItemCheckDeviceBinding
import br.com.pelretra.guardianrefactor.modules.group.DeviceHelper
import br.com.pelretra.guardianrefactor.modules.group.includeDevices.SelectDeviceListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.VideoManager

class DeviceViewHolder(
    val binding: ItemCheckDeviceBinding,
    val listener: SelectDeviceListener,
) : RecyclerView.ViewHolder(binding.root), Unbindable {
    /**
     * Set in bind and cleared in unbind; while it is null, a tap only flips the checkbox and the
     * listener is not called.
     */
    private var deviceHelper: DeviceHelper? = null

    fun bind(device: DeviceHelper) {
        deviceHelper = device

        val (id, type) = device.devicePair
        // If the lookup finds no device or no name, bind returns here after deviceHelper is
        // already set, and the row's views are not written.
        val name =
            when (type) {
                DeviceType.VIDEO_DEVICE -> VideoManager.getVideoDeviceById(id)?.getName
                DeviceType.ALARM_DEVICE -> AlarmManager.getAlarmDeviceById(id)?.description
                DeviceType.ELETRICFIER_DEVICE -> AlarmManager.getAlarmDeviceById(id)?.description
            } ?: return

        binding.run {
            this.name.text = name
            updateCheckbox(this)
            setupClickListener(this)
        }

        // The id is the type's string followed by the 1-based adapter position, so the third row
        // ends in 3.
        ContentDescriptionValues.setContentId(
            binding.checkbox,
            "CHECKBOX",
            device.devicePair.type.toString() + (absoluteAdapterPosition + 1),
        )
    }

    private fun setupClickListener(itemBinding: ItemCheckDeviceBinding) {
        // The whole row takes the tap (the checkbox is not clickable and passes it on).
        itemBinding.root.setOnClickListener {
            // The checkbox is flipped first so the next line stores the new state, not the old
            // one.
            itemBinding.checkbox.isChecked = !itemBinding.checkbox.isChecked

            deviceHelper?.let {
                it.isSelected = itemBinding.checkbox.isChecked
                listener.onDeviceSelected(it)
            }
        }
    }

    private fun updateCheckbox(itemBinding: ItemCheckDeviceBinding) {
        // A null helper shows as unchecked; setting the box on every bind keeps a recycled row
        // from showing another device's state.
        itemBinding.checkbox.apply { isChecked = (deviceHelper?.isSelected ?: false) }
    }

    override fun unbind() {
        deviceHelper = null
    }
}
