/*
 * Builds the top-level list of device-type sections. The devices are grouped by type once, at
 * construction, and each row binds one group to a TypeViewHolder that shares the listener.
 */
package br.com.pelretra.guardianrefactor.modules.group.includeDevices.types

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemDeviceTypeBinding
import br.com.pelretra.guardianrefactor.modules.group.DeviceHelper
import br.com.pelretra.guardianrefactor.modules.group.includeDevices.SelectDeviceListener

class TypesAdapter(
    devices: List<DeviceHelper>,
    val listener: SelectDeviceListener,
) : RecyclerView.Adapter<TypeViewHolder>() {
    private val devicesByType: List<List<DeviceHelper>>

    init {
        // groupBy keeps types in order of first appearance and keeps devices in their input order,
        // so [video A, alarm B, video C] gives [[A, C], [B]]. No group is empty, and an empty
        // input gives no sections.
        val groupedByType = devices.groupBy { it.devicePair.type }
        devicesByType = groupedByType.values.toList()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): TypeViewHolder {
        val binding =
            ItemDeviceTypeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
        return TypeViewHolder(binding, listener)
    }

    override fun onBindViewHolder(
        holder: TypeViewHolder,
        position: Int,
    ) {
        holder.bind(devicesByType[position])
    }

    override fun getItemCount(): Int = devicesByType.size
}
