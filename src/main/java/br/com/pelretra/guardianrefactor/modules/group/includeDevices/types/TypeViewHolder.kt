/*
 * Shows one collapsible section per device type. bind reads the type from the first device, sets
 * the section title from that type's string resource, and fills the nested list with a new
 * DevicesAdapter that shares the listener. Tapping the clickable area toggles the nested list's
 * visibility and swaps the arrow icon to match.
 */
package br.com.pelretra.guardianrefactor.modules.group.includeDevices.types

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemDeviceTypeBinding
import br.com.pelretra.guardianrefactor.modules.group.DeviceHelper
import br.com.pelretra.guardianrefactor.modules.group.includeDevices.SelectDeviceListener
import br.com.pelretra.guardianrefactor.modules.group.includeDevices.devices.DevicesAdapter
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType

class TypeViewHolder(
    val binding: ItemDeviceTypeBinding,
    val listener: SelectDeviceListener,
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(devices: List<DeviceHelper>) {
        // Expects a non-empty list of a single type; an empty list would throw here, but
        // TypesAdapter's grouping never produces one.
        val type = devices[0].devicePair.type
        val title = itemView.context.getText(DeviceType.getStringRes(type))

        binding.run {
            titleText.text = title
            setupDeviceList(this, devices)
        }

        ContentDescriptionValues.setContentId(binding.endIcon, "ARROW_ICON", title.toString())
    }

    private fun setupDeviceList(
        itemBinding: ItemDeviceTypeBinding,
        devices: List<DeviceHelper>,
    ) {
        itemBinding.apply {
            devicesList.adapter = DevicesAdapter(devices, listener)
            // A new adapter and click listener are set on every bind, replacing those from the
            // section bound before.
            clickableArea.setOnClickListener { updateDevicesVisibility(this) }
        }
    }

    private fun updateDevicesVisibility(itemBinding: ItemDeviceTypeBinding) {
        val isVisible = itemBinding.devicesList.isVisible
        // The icon is chosen from the state before toggling: a shown list is hidden and gets the
        // down arrow, and a hidden list is shown and gets the up arrow.
        val iconRes =
            if (isVisible) {
                R.drawable.ic_arrow_down
            } else {
                R.drawable.ic_arrow_up
            }

        itemBinding.run {
            devicesList.isVisible = !isVisible
            endIcon.setImageDrawable(
                AppCompatResources.getDrawable(itemView.context, iconRes),
            )
        }
    }
}
