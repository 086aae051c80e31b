/*
 * Shows a flat, grouped list of devices from which one alarm sector can be picked. handleItems
 * puts a header row (an item with a null deviceType) before the alarm devices and before the
 * electrifier devices, and getItemViewType splits rows on that null check. Selection and expansion
 * are stored as positions in this flat list. Assigning selectedSectorIndex or
 * expandedDevicePosition runs a setter that updates the items' selectedSector or isExpanded flags
 * and calls notifyItemChanged with an AlarmSectorsPayload. The payload overload of
 * onBindViewHolder then applies just that change to the existing AlarmSectorViewHolder instead of
 * rebinding it.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmSectorsBinding
import br.com.pelretra.guardianrefactor.databinding.ItemExpandableHeaderDefaultBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.listeners.AlarmSectorsListener
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.AlarmSectorsItem
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders.AlarmSectorViewHolder
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.viewholders.ExpandableHeaderViewHolder

class AlarmSectorsAdapter(
    private val devicesSectorsItems: List<AlarmSectorsItem>,
    private val listener: AlarmSectorsListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every AlarmSectorViewHolder this adapter creates receives this same pool instance.
     */
    private val sectorsRecyclerPool = RecyclerView.RecycledViewPool()
    /**
     * Property initializers run top to bottom, so this must stay above the properties whose
     * initial values read recyclerViewItems.
     */
    private val recyclerViewItems = handleItems()
    /**
     * First is the device's position in recyclerViewItems and second is the sector index. The
     * initial value goes straight to the backing field, so the setter and its notifications do not
     * run at construction.
     */
    private var selectedSectorIndex: Pair<Int, Int>? = getInitialSelectedSectorIndex()
        set(value) {
            field = changeSelectedSector(field, value)
        }
    /**
     * The setter notifies a range insert or removal below the header row.
     */
    private var isAllDevicesExpanded = true
        set(value) {
            field = value
            expandOrCollapseAlarmItems(value)
        }

    // Setting the already expanded position collapses it.
    var expandedDevicePosition: Int? = getInitialExpandedDevicePosition()
        set(value) {
            // For example, with 3 expanded, assigning 3 collapses it and stores null, while
            // assigning 5 collapses 3, expands 5 and stores 5.
            field =
                if (value == field) {
                    collapseDeviceInPosition(value)
                    null
                } else {
                    changeExpandedDevice(field, value)
                }
        }

    /**
     * Header rows are the items built by createHeaderItem, which have no device type.
     */
    override fun getItemViewType(position: Int): Int =
        if (recyclerViewItems[position].deviceType == null) HEADER_TYPE else ITEM_TYPE

    override fun getItemCount(): Int = if (isAllDevicesExpanded) recyclerViewItems.size else 2

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        if (viewType == HEADER_TYPE) {
            ItemExpandableHeaderDefaultBinding
                .inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                ).run {
                    ExpandableHeaderViewHolder(this)
                }
        } else {
            ItemAlarmSectorsBinding
                .inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                ).run {
                    AlarmSectorViewHolder(this, sectorsRecyclerPool, listener)
                }
        }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (holder is ExpandableHeaderViewHolder) {
            val title = recyclerViewItems[position].name
            // Headers are bound with the adapter-wide expanded flag, not with a per-group state.
            holder.bind(title, isAllDevicesExpanded, false)
        } else if (holder is AlarmSectorViewHolder) {
            holder.bind(getAlarmSectorsItem(position))
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Payloads of other types are ignored here.
        val alarmSectorPayloads = payloads.filterIsInstance<AlarmSectorsPayload>()
        val alarmSectorViewHolder = holder as? AlarmSectorViewHolder
        // If there is no payload of this type, or the holder is a header, super falls back to the
        // full two-argument bind.
        if (alarmSectorPayloads.isNotEmpty() && alarmSectorViewHolder != null) {
            // RecyclerView may merge several notifications into one bind, so each payload is
            // applied in the order received.
            alarmSectorPayloads.forEach {
                handlePayload(position, it, alarmSectorViewHolder)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? AlarmSectorViewHolder)?.unbind()
        super.onViewRecycled(holder)
    }

    fun setSectorOnPosition(
        macAddress: String,
        sectorIndex: Int,
    ) {
        // The MAC address is matched against the flat list. If no device matches, the call changes
        // nothing. The sector index is stored without any range check.
        val index =
            recyclerViewItems.indexOfFirst {
                it.macAddress == macAddress
            }
        if (index != -1) {
            selectedSectorIndex = Pair(index, sectorIndex)
        }
    }

    /**
     * Returns the first item that is both expanded and has a selected sector. The predicate has
     * just checked selectedSector, which is why the non-null assertion is used.
     */
    private fun getInitialSelectedSectorIndex() =
        recyclerViewItems
            .firstOrNull {
                it.isExpanded && it.selectedSector != null
            }?.let {
                val indexOf = recyclerViewItems.indexOf(it)
                Pair(indexOf, it.selectedSector!!)
            }

    private fun getInitialExpandedDevicePosition(): Int? {
        val indexOfFirst =
            recyclerViewItems.indexOfFirst {
                it.isExpanded
            }
        // The index of the first item that starts expanded; null when no item is expanded.
        return if (indexOfFirst == -1) null else indexOfFirst
    }

    /**
     * The argument is a position in the flat list, header rows included.
     */
    private fun getAlarmSectorsItem(itemPosition: Int) = recyclerViewItems[itemPosition]

    private fun handlePayload(
        position: Int,
        payload: AlarmSectorsPayload,
        alarmSectorViewHolder: AlarmSectorViewHolder,
    ) = when (payload) {
        AlarmSectorsPayload.SECTOR_SELECTED -> {
            // The sector comes from the current selection, not from the item at this position.
            alarmSectorViewHolder.changeSelectedSector(selectedSectorIndex?.second)
        }
        AlarmSectorsPayload.SECTOR_UNSELECTED -> {
            alarmSectorViewHolder.changeSelectedSector(null)
        }
        AlarmSectorsPayload.ITEM_EXPANDED, AlarmSectorsPayload.ITEM_COLLAPSED -> {
            alarmSectorViewHolder.setupExpandedOrCollapsedState(getAlarmSectorsItem(position))
        }
    }

    private fun changeSelectedSector(
        oldValue: Pair<Int, Int>?,
        newValue: Pair<Int, Int>?,
    ): Pair<Int, Int>? {
        // The old device is cleared only when the selection is removed or moves to another device.
        // For example, going from (2,1) to (2,3) skips this step and only re-marks row 2 with
        // sector 3. Going from (2,1) to (5,0) clears row 2 and then marks row 5.
        if (oldValue != null && (newValue == null || oldValue.first != newValue.first)) {
            val index = oldValue.first
            getAlarmSectorsItem(index).selectedSector = null
            notifyItemChanged(index, AlarmSectorsPayload.SECTOR_UNSELECTED)
        }

        newValue?.let {
            val position = it.first
            getAlarmSectorsItem(position).selectedSector = it.second
            notifyItemChanged(position, AlarmSectorsPayload.SECTOR_SELECTED)
        }
        // The returned value becomes the setter's backing field.
        return newValue
    }

    private fun collapseDeviceInPosition(position: Int?) {
        // A null position is a no-op.
        position?.let {
            getAlarmSectorsItem(it).isExpanded = false
            notifyItemChanged(it, AlarmSectorsPayload.ITEM_COLLAPSED)
        }
    }

    private fun changeExpandedDevice(
        oldValue: Int?,
        newValue: Int?,
    ): Int? {
        // Collapsing the old row before expanding the new one keeps at most one device expanded
        // through this path.
        oldValue?.let {
            getAlarmSectorsItem(it).isExpanded = false
            notifyItemChanged(it, AlarmSectorsPayload.ITEM_COLLAPSED)
        }

        newValue?.let {
            getAlarmSectorsItem(it).isExpanded = true
            notifyItemChanged(it, AlarmSectorsPayload.ITEM_EXPANDED)
        }
        return newValue
    }

    private fun expandOrCollapseAlarmItems(newValue: Boolean) {
        // Position 0 is the first header and is left out of the notified range.
        if (recyclerViewItems.isEmpty()) return
        val itemsCount = recyclerViewItems.size
        if (newValue) {
            notifyItemRangeInserted(1, itemsCount)
        } else {
            notifyItemRangeRemoved(1, itemsCount)
        }
    }

    /**
     * The alarm group comes first, then the electrifier group. A group with no devices gets no
     * header, and devices of any other type are dropped. For example, 2 alarm devices and 1
     * electrifier give [header, alarm, alarm, header, electrifier].
     */
    private fun handleItems(): List<AlarmSectorsItem> {
        val items = mutableListOf<AlarmSectorsItem>()
        val alarmDevices = devicesSectorsItems.filter { it.deviceType == DeviceType.ALARM_DEVICE }
        val eletricfierDevices =
            devicesSectorsItems.filter {
                it.deviceType == DeviceType.ELETRICFIER_DEVICE
            }
        if (alarmDevices.isNotEmpty()) {
            items.add(createHeaderItem(R.string.alarm))
            items.addAll(alarmDevices)
        }
        if (eletricfierDevices.isNotEmpty()) {
            items.add(createHeaderItem(R.string.eletricfier))
            items.addAll(eletricfierDevices)
        }
        return items
    }

    /**
     * The title string is resolved through the application context. The header has no device type,
     * is not expanded and has no selected sector.
     */
    private fun createHeaderItem(
        @StringRes title: Int,
    ) = AlarmSectorsItem(
        "",
        GuardianApplication.applicationContext().getString(title),
        listOf(),
        null,
        false,
        null,
    )

    /**
     * Sent with notifyItemChanged so that only the affected part of a device row is updated.
     */
    enum class AlarmSectorsPayload {
        SECTOR_SELECTED,
        SECTOR_UNSELECTED,
        ITEM_EXPANDED,
        ITEM_COLLAPSED,
    }

    companion object {
        /**
         * Returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val HEADER_TYPE = 0

        const val ITEM_TYPE = 1
    }
}
