/*
 * Limits an event list to one of three scopes: all devices, one group, or a chosen set of device
 * ids. Each scope has a display label.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events

import android.content.Context

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.group.Group

sealed class EventDeviceFilter {
    object EventAllFilter : EventDeviceFilter()
    data class EventGroupFilter(val group: Group) : EventDeviceFilter()
    data class EventCustomFilter(val devicesId: Set<Int> = setOf()) : EventDeviceFilter()

    companion object {
        /**
         * Despite its name, this returns the resolved label text rather than a resource id. A
         * group filter shows the group's own name.
         */
        fun EventDeviceFilter.getStringRes(context: Context): String {
            return when (this) {
                is EventAllFilter -> context.getString(R.string.device_without_args)
                is EventGroupFilter -> this.group.name
                is EventCustomFilter -> context.getString(R.string.customized)
            }
        }
    }


}
