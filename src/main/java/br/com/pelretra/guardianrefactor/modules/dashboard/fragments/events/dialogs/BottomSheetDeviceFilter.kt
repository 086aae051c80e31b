/*
 * Shows a bottom sheet for choosing which alarm devices' events to show, through chips (all, one
 * per group, custom) and a checkable device list kept in step. Every change goes through
 * updateFilter, which sets each item's check state from the filter, refreshes the list and chips,
 * and enables save only when the filter differs from the one passed to newInstance. Save hands the
 * current filter to the listener, cancel only notifies, and both then dismiss, which also calls
 * the listener's onDismiss.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.databinding.BottomSheetDeviceFilterBinding
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventDeviceFilter
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.wrappableChipsRecyclerView.WrappableChipsAdapter
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.utils.view.checkableRecyclerView.CheckableItem
import br.com.pelretra.guardianrefactor.utils.view.checkableRecyclerView.CheckableItemAdapter
import com.google.android.flexbox.FlexboxLayoutManager

class BottomSheetDeviceFilter: BaseBottomSheetFragment(true, 1.0) {

    /**
     * Read once when the sheet is constructed, so groups added later get no chip in this instance.
     */
    private var groups: List<Group> = GroupManager.getGroups()

    /**
     * Every device starts unchecked, and updateFilter sets the real states. Tapping an item stores
     * its new state first, then rebuilds a custom filter from all checked ids, so the filter
     * already includes that tap.
     */
    private val devicesList = AlarmManager.getAlarmDevices().associateWithTo(mutableMapOf()) {
        CheckableItem(it.getName, R.drawable.ic_alarm, false) { isChecked ->
            updateDeviceCheckState(it, isChecked)
            updateFilter(EventDeviceFilter.EventCustomFilter(getCheckedDevices().map { device -> device.getId }.toSet()))
        }
    }

    /**
     * The keys keep the order of getAlarmDevices, because associateWithTo fills a mutableMapOf.
     */
    private fun getCheckedDevices(): Set<AlarmDevice> = devicesList.filter { (_, value) -> value.isChecked }.keys

    companion object {
        const val TAG = "BottomSheetSaveInput"

        fun newInstance(
            selectedFilter: EventDeviceFilter,
            listener: BottomSheetDeviceFilterListener
        ): BottomSheetDeviceFilter {
            // listener and both filters are lateinit and are set only here, so a sheet created
            // otherwise (rebuilt by the system) closes in onViewCreated.
            return BottomSheetDeviceFilter().apply {
                this.listener = listener
                this.selectedFilter = selectedFilter
                this.initialSelectedFilter = selectedFilter
            }
        }
    }

    private lateinit var binding: BottomSheetDeviceFilterBinding
    private lateinit var listener: BottomSheetDeviceFilterListener
    private lateinit var checkableItemAdapter: CheckableItemAdapter
    private lateinit var wrappableChipsAdapter: WrappableChipsAdapter
    private lateinit var selectedFilter: EventDeviceFilter
    private lateinit var initialSelectedFilter: EventDeviceFilter
    /**
     * Must stay below groups and devicesList: property initializers run in declaration order, and
     * getChips reads both.
     */
    private val chipList = getChips()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetDeviceFilterBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet the system rebuilt (after a rotation or a process restore) lacks the listener and
        // filter given to newInstance, and can't get them back: it closes.
        if (!this::listener.isInitialized) return dismiss()
        // Both adapters are lateinit and updateFilter uses them, so they must be created before
        // the first updateFilter call.
        setupDevicesRecyclerView()
        setupChipsRecyclerView()
        // isFromSetup is needed because newInstance set selectedFilter to this same filter, and
        // the equality check would otherwise skip the first sync of checks and chips.
        updateFilter(selectedFilter, true)
        setupListeners()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is notified before the dialog finishes dismissing (a rebuilt sheet has none).
        if (this::listener.isInitialized) listener.onDismiss()
        super.onDismiss(dialog)
    }

    private fun updateDeviceCheckState(alarmDevice: AlarmDevice, isChecked: Boolean) {
        // A device not in the map is ignored rather than added.
        devicesList[alarmDevice]?.isChecked = isChecked
    }

    private fun updateFilter(newFilter: EventDeviceFilter, isFromSetup: Boolean = false) {
        // Repeating the current filter does nothing, so tapping the chip that is already selected
        // redraws nothing.
        if (selectedFilter == newFilter && !isFromSetup) return
        selectedFilter = newFilter
        if (selectedFilter == EventDeviceFilter.EventAllFilter) {
            devicesList.forEach { it.value.isChecked = true }
        } else if (selectedFilter is EventDeviceFilter.EventCustomFilter) {
            val customFilter = selectedFilter as EventDeviceFilter.EventCustomFilter
            devicesList.forEach { entry ->
                entry.value.isChecked = customFilter.devicesId.contains(entry.key.getId)
            }
        } else if (selectedFilter is EventDeviceFilter.EventGroupFilter) {
            val groupFilter = selectedFilter as EventDeviceFilter.EventGroupFilter
            devicesList.forEach { entry ->
                entry.value.isChecked = (entry.key.groupId != null) && (entry.key.groupId == groupFilter.group.id)
            }
        }
        checkableItemAdapter.updateList(devicesList.values.toList())
        updateChips()
        updateSaveButton()
    }

    private fun updateSaveButton() {
        // Compares with the filter given to newInstance, so moving back to it disables save again.
        // Example: open on All, tap a group (enabled), tap All (disabled).
        binding.saveButton.updateAlphaEnabledState(
            initialSelectedFilter != selectedFilter,
            0.24f
        )
    }

    private fun setupDevicesRecyclerView() {
        binding.devicesListRecyclerView.apply {
            checkableItemAdapter = CheckableItemAdapter().apply {
                updateList(devicesList.values.toList())
            }
            adapter = checkableItemAdapter
        }
    }

    private fun setupChipsRecyclerView() {
        binding.chipGroup.apply {
            layoutManager = FlexboxLayoutManager(context)
            // The chip callback's second argument is ignored; the chip is looked up by position in
            // chipList.
            wrappableChipsAdapter = WrappableChipsAdapter(chipList) { position, _ ->
                val selectedChip = chipList[position]
                // The custom chip takes the devices currently checked in the list
                val newFilter = when (selectedChip) {
                    is EventDeviceFilter.EventCustomFilter -> EventDeviceFilter.EventCustomFilter(
                        getCheckedDevices().map { device -> device.getId }.toSet()
                    )
                    else -> selectedChip
                }
                updateFilter(newFilter)
            }
            adapter = wrappableChipsAdapter
        }
    }

    private fun setupListeners() {
        binding.clearListText.setOnClickListener {
            // Goes through the custom path, so each item's check comes from whether the ids of the
            // new no-argument filter contain its device.
            updateFilter(EventDeviceFilter.EventCustomFilter())
        }
        binding.saveButton.setOnClickListener {
            // The filter is reported before dismiss, so the listener gets onSaveClicked first and
            // then onDismiss.
            listener.onSaveClicked(selectedFilter)
            dismiss()
        }
        binding.cancelButton.setOnClickListener {
            listener.onCancelClicked()
            dismiss()
        }
    }

    /**
     * The order is All, then one chip per group, then Custom only if there are at least two
     * devices. Example: two groups and three devices give [All, G1, G2, Custom]; with one device
     * it is [All, G1, G2].
     */
    private fun getChips(): List<EventDeviceFilter> {
        val list = mutableListOf<EventDeviceFilter>()
        list.add(EventDeviceFilter.EventAllFilter)
        groups.forEach { list.add(EventDeviceFilter.EventGroupFilter(it)) }
        if (devicesList.keys.size > 1) list.add(EventDeviceFilter.EventCustomFilter())
        return list
    }

    private fun updateChips() {
        // Any custom filter matches the single Custom chip whatever its ids, and a group filter
        // matches only an equal group chip. Being a when expression, it must cover every subtype,
        // so a new filter type fails to compile until it is handled here.
        val index = chipList.indexOfFirst {  item ->
                when(selectedFilter) {
                    is EventDeviceFilter.EventAllFilter -> item is EventDeviceFilter.EventAllFilter
                    is EventDeviceFilter.EventCustomFilter -> item is EventDeviceFilter.EventCustomFilter
                    is EventDeviceFilter.EventGroupFilter -> item == selectedFilter
                }
            }
        // If no chip matches, for example a custom filter when there is no Custom chip, the first
        // chip (All) is marked.
        wrappableChipsAdapter.checkedItem = if (index != -1) index else 0
    }

    /**
     * Only onSaveClicked has to be implemented; the other two default to doing nothing.
     */
    interface BottomSheetDeviceFilterListener {
        fun onSaveClicked(filter: EventDeviceFilter)
        fun onDismiss() {}
        fun onCancelClicked() {}
    }
}
