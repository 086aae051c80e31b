/*
 * Maps a fixed list of DeviceHelper items to rows: each created holder gets an inflated item
 * layout and the shared selection listener, and each bind passes the item at that position
 * straight to DeviceViewHolder.bind.
 */
package br.com.pelretra.guardianrefactor.modules.group.includeDevices.devices

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemCheckDeviceBinding
import br.com.pelretra.guardianrefactor.modules.group.DeviceHelper
import br.com.pelretra.guardianrefactor.modules.group.includeDevices.SelectDeviceListener

class DevicesAdapter(
    val devices: List<DeviceHelper>,
    val listener: SelectDeviceListener,
) : RecyclerView.Adapter<DeviceViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): DeviceViewHolder {
        // Inflated with the parent for its layout params but not attached, since the RecyclerView
        // attaches item views itself.
        val binding =
            ItemCheckDeviceBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
        return DeviceViewHolder(binding, listener)
    }

    override fun onBindViewHolder(
        holder: DeviceViewHolder,
        position: Int,
    ) {
        holder.bind(devices[position])
    }

    override fun getItemCount(): Int = devices.size
}
