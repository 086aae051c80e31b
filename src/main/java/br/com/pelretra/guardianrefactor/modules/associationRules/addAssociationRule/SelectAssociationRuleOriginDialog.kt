/*
 * A full-screen dialog lets the user pick one sector of an alarm device as the origin of an
 * association rule. When the view is created, it reads the pending selection and any rule being
 * edited from its arguments. It then builds one list item per alarm device that still has an
 * available sector and hands them to AlarmSectorsAdapter, which reports expansion and selection
 * back through AlarmSectorsListener. The toolbar select button turns the chosen MAC and sector
 * index into a sector id, posts an AlarmDeviceRule to the parent fragment manager under TAG, then
 * dismisses.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.databinding.DialogSelectAssociationRuleBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.adapters.AlarmSectorsAdapter
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.listeners.AlarmSectorsListener
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.AlarmSectorsItem
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import com.google.android.material.button.MaterialButton

class SelectAssociationRuleOriginDialog : AppCompatDialogFragment(), AlarmSectorsListener {
    private var binding: DialogSelectAssociationRuleBinding? = null

    private lateinit var alarmsSectorsAdapter: AlarmSectorsAdapter

    /**
     * Holds MAC and sector index, not the sector id; null means nothing is chosen and keeps the
     * select button disabled.
     */
    private var selectedSectorPosition: SelectedSectorPair? = null
    /**
     * Id of the rule being edited, or null when creating; that rule's own origin is not counted as
     * already used.
     */
    private var ruleId: Int? = null

    private var selectButton: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onDestroy() {
        // Detaches the adapter from the RecyclerView before the fragment is destroyed.
        binding?.recyclerView?.adapter = null
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DialogSelectAssociationRuleBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, because the button state and the list building both read
        // selectedSectorPosition and ruleId.
        setLocalValues()
        setupSelectButton()
        setupTextContent()
        setupListeners()
        setupDevicesRecyclerView()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores into arguments rather than outState, because setLocalValues reads only arguments
        // and the fragment restores them on recreation; with null arguments nothing is kept.
        selectedSectorPosition?.let { arguments?.putParcelable(SELECTED_SECTOR_POSITION, it) }
        ruleId?.let { arguments?.putInt(RULE_ID, it) }
    }

    private fun setLocalValues() {
        selectedSectorPosition =
            arguments?.get(SELECTED_SECTOR_POSITION)?.let { it as? SelectedSectorPair }
        // The containsKey check matters because getInt returns 0 for a missing key, which would
        // otherwise become a rule id of 0.
        ruleId = arguments?.takeIf { it.containsKey(RULE_ID) }?.getInt(RULE_ID)
    }

    private fun setupSelectButton() {
        // The button is the action view of the toolbar's R.id.save item; if that view is absent or
        // not a MaterialButton, every later call on it does nothing.
        selectButton = binding?.toolbar?.menu?.findItem(R.id.save)?.actionView as? MaterialButton

        selectButton?.text = getString(R.string.select)
        selectButton?.setOnClickListener {
            handleSelectedRule()
        }

        updateSelectButton()
    }

    private fun updateSelectButton() {
        selectButton?.updateAlphaEnabledState(selectedSectorPosition != null)
    }

    private fun handleSelectedRule() {
        // Each step can yield null (device not found, no sector at that index, sector without id);
        // in any of those cases no result is posted and the dialog stays open.
        selectedSectorPosition?.let { selectedSector ->
            AlarmManager.getAlarmDeviceByMAC(selectedSector.macAddress)?.let { alarmModel ->
                alarmModel.getSectorByPosition(selectedSector.sectorIndex)?.id?.let { sectorId ->
                    parentFragmentManager.setFragmentResult(
                        TAG, bundleOf(
                            ORIGIN_RULE to AlarmDeviceRule(
                                alarmModel.getId, sectorId
                            )
                        )
                    )
                    dismiss()
                }
            }
        }
    }

    private fun setupListeners() {
        binding?.toolbar?.setNavigationOnClickListener {
            dismiss()
        }
    }

    private fun setupTextContent() {
        binding?.apply {
            val title = getString(R.string.define_origin_rule)
            val description = getString(R.string.define_origin_rule_description)

            dialogTitle.text = title
            dialogDescription.text = description
        }
    }

    private fun setupDevicesRecyclerView() {
        binding?.recyclerView?.apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
        }

        setupAlarmsAdapter()
    }

    private fun setupAlarmsAdapter() {
        val devices = setupAlarmSectorsList()

        // The message is only shown; an adapter with the empty list is still attached below.
        if (devices.isEmpty()) {
            binding?.textWithoutOrigin?.apply {
                text = getString(
                    R.string.without_origin_devices,
                    getString(R.string.alarm),
                    getString(R.string.eletricfier)
                )

                visibility = View.VISIBLE
            }
        }

        alarmsSectorsAdapter = AlarmSectorsAdapter(devices, this)

        binding?.recyclerView?.adapter = alarmsSectorsAdapter
    }

    private fun setupAlarmSectorsList(): List<AlarmSectorsItem> {
        val alarms = AlarmManager.getAlarmDevices()
            .map { it.getAlarmDeviceModel }

        val alarmDeviceRules = AssociationManager.getRules()
            .filter { rule ->
                return@filter ruleId == null || (ruleId != null && rule.id != ruleId)
            }
            .map { it.alarmDevice }

        // A local copy gives a stable value to read inside the lambdas below.
        val currentSelectedSectorPair = selectedSectorPosition

        return alarms.mapNotNull { alarm ->
            val alarmId = alarm.id
            val alarmMacAddress = alarm.macAddress
            val alarmName = alarm.name
            // The preselection applies only to the alarm whose MAC matches and which has a sector
            // with that index; a selection of index 3 on a matching alarm with sectors 1 to 4
            // gives 3, on any other alarm null.
            val alarmSelectedSectorPosition = currentSelectedSectorPair?.sectorIndex.takeIf {
                currentSelectedSectorPair?.macAddress == alarmMacAddress &&
                        alarm.sectors.any { it.index == currentSelectedSectorPair?.sectorIndex }
            }
            // Keep user sectors not yet used as origin by another rule, plus the currently selected one
            val alarmAvailableSectors = alarm.sectors.filter { sector ->
                val hasDefinedSector = sector.isUserSector && alarmDeviceRules.any { rule ->
                    rule.id == alarmId && rule.zoneId == sector.id
                }

                // Keeps the preselected sector in the list even when it is not a user sector or is
                // used by another rule.
                val isSelectedSector = alarmSelectedSectorPosition != null &&
                        alarmSelectedSectorPosition == sector.index

                return@filter (sector.isUserSector && !hasDefinedSector) || isSelectedSector
            }.sortedBy { it.index }

            // The device that holds the preselection starts expanded so the chosen sector is
            // visible.
            val initialExpandedState = alarmSelectedSectorPosition != null
            // Devices with no available sectors are dropped, so an empty result triggers the
            // empty-state text in setupAlarmsAdapter.
            return@mapNotNull if (alarmAvailableSectors.isNotEmpty()) {
                AlarmSectorsItem(
                    macAddress = alarmMacAddress,
                    name = alarmName,
                    sectors = alarmAvailableSectors,
                    selectedSector = alarmSelectedSectorPosition,
                    isExpanded = initialExpandedState,
                    deviceType = alarm.deviceType
                )
            } else null
        }
    }

    override fun onDeviceExpanded(index: Int, isExpanded: Boolean) {
        // Only one expanded position is tracked; collapsing a device clears it instead of tracking
        // several.
        alarmsSectorsAdapter.expandedDevicePosition =
            if (isExpanded) {
                index
            } else null

        // Scrolls so the device that just changed state stays on screen.
        binding?.recyclerView?.scrollToPosition(index)
    }

    override fun onSectorSelected(macAddress: String, sectorIndex: Int) {
        selectedSectorPosition = SelectedSectorPair(
            macAddress = macAddress, sectorIndex = sectorIndex
        )

        // Lets the adapter mark the new choice before the select button is enabled.
        alarmsSectorsAdapter.setSectorOnPosition(macAddress, sectorIndex)

        updateSelectButton()
    }

    /**
     * Parcelable by hand: writeToParcel and the Parcel constructor must read and write the fields
     * in the same order, string then int.
     */
    private data class SelectedSectorPair(
        val macAddress: String, val sectorIndex: Int,
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!, parcel.readInt()
        )


        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(macAddress)
            parcel.writeInt(sectorIndex)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SelectedSectorPair> {
            override fun createFromParcel(parcel: Parcel): SelectedSectorPair {
                return SelectedSectorPair(parcel)
            }

            override fun newArray(size: Int): Array<SelectedSectorPair?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * TAG is also the fragment result key, so a listener registered under it reads the
         * AlarmDeviceRule stored under ORIGIN_RULE.
         */
        const val TAG = "SelectAssociationRuleOriginDialog"
        const val ORIGIN_RULE = "ORIGIN_RULE"
        private const val SELECTED_SECTOR_POSITION = "SELECTED_SECTOR_POSITION"
        private const val RULE_ID = "RULE_ID"

        fun newInstance(
            ruleId: Int? = null,
            originRule: AlarmDeviceRule? = null
        ): SelectAssociationRuleOriginDialog {
            val args = bundleOf()

            ruleId?.let { args.putInt(RULE_ID, it) }
            // When editing, the existing origin is resolved into a MAC and sector index so the
            // dialog opens with it already selected.
            originRule?.let { setupInitialStateByRule(originRule, args) }

            return SelectAssociationRuleOriginDialog().apply {
                arguments = args
            }
        }

        private fun setupInitialStateByRule(ruleToEdit: AlarmDeviceRule, args: Bundle) {
            // If the rule cannot be resolved to an alarm and sector pair, no preselection is
            // stored and the dialog opens with nothing chosen.
            val ruleAlarmPair = AssociationManager.getAlarmPairByRule(ruleToEdit)

            ruleAlarmPair?.let {
                args.putParcelable(
                    SELECTED_SECTOR_POSITION,
                    SelectedSectorPair(macAddress = it.first.getMacAddress, sectorIndex = it.second.index)
                )
            }
        }
    }
}
