/*
 * Shows the devices that may join a group, sorted by type, and tracks which ones the user has
 * picked. When the view is created, the group is read from saved state or from the arguments.
 * Device helpers are then built from the video and alarm managers and handed to TypesAdapter, with
 * this fragment as the listener. Selection callbacks update the matching helper in the shared
 * devices list, and getSelectedDevices reads that list back.
 */
package br.com.pelretra.guardianrefactor.modules.group.includeDevices

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.databinding.FragmentIncludeDevicesBinding
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.group.DeviceHelper
import br.com.pelretra.guardianrefactor.modules.group.includeDevices.types.TypesAdapter
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.models.DevicePair
import br.com.pelretra.guardianrefactor.video.VideoManager

class IncludeDevicesFragment : Fragment(), SelectDeviceListener {

    private var binding: FragmentIncludeDevicesBinding? = null
    private var group: Group? = null
    /**
     * Rebuilt on each view creation; a helper starts selected when its pair is already among the
     * group's devices.
     */
    private var devices = listOf<DeviceHelper>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return FragmentIncludeDevicesBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLocalValues(savedInstanceState)
        setupTypeList()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the group is saved, so after a restore the selection flags are rebuilt from
        // GroupManager rather than restored.
        outState.putParcelable(GROUP, group)
    }

    override fun onDestroyView() {
        // Detaches the adapter, which holds this fragment as its listener, before the binding
        // reference is released.
        binding?.rvDeviceTypes?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        binding?.rvDeviceTypes?.adapter = null
        super.onDestroy()
    }

    private fun setLocalValues(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            group = savedInstanceState.getParcelable<Parcelable>(GROUP) as? Group
        } else {
            // With no group argument, as with newInstance's default, group stays null, so nothing
            // is preselected and only devices with a null groupId pass the filters.
            group = arguments?.getParcelable(GROUP)
        }
        devices = getDevices()
    }

    private fun getDevices(): List<DeviceHelper> {
        // The when below is an expression, so it must cover every DeviceType; adding an enum value
        // without a branch will not compile.
        val deviceTypes = DeviceType.values()
        val groupDevices = group?.let {
            GroupManager.getDevicesForGroupId(it.id)
        } ?: listOf()
        var result = listOf<DeviceHelper>()

        for (type in deviceTypes) {
            // Helpers are appended in enum declaration order, which is also the order
            // getSelectedDevices returns.
            result += when (type) {
                DeviceType.VIDEO_DEVICE -> getVideoHelpers(groupDevices)
                DeviceType.ALARM_DEVICE -> getAlarmHelpers(groupDevices)
                DeviceType.ELETRICFIER_DEVICE -> getEletricfierHelpers(groupDevices)
            }
        }

        return result
    }

    // Only devices without a group or already in this group can be included
    private fun getVideoHelpers(groupDevices: List<DevicePair>): List<DeviceHelper> =
        VideoManager.getVideoDevices().filter {
            it.groupId == null || it.groupId == group?.id
        }.map {
            val devicePair = DevicePair(it.getId, DeviceType.VIDEO_DEVICE)
            DeviceHelper(
                devicePair,
                groupDevices.contains(devicePair)
            )
        }

    /**
     * Alarm and eletricfier devices both come from AlarmManager and are split by their model's
     * deviceType.
     */
    private fun getAlarmHelpers(groupDevices: List<DevicePair>): List<DeviceHelper> =
        AlarmManager.getAlarmDevices().filter {
            // Same rule as for video: a device must be unassigned or already in this group. When
            // group is null, only unassigned devices pass.
            it.groupId == null || it.groupId == group?.id
        }.filter {
            it.getAlarmDeviceModel.deviceType == DeviceType.ALARM_DEVICE
        }.map {
            val devicePair = DevicePair(it.getId, DeviceType.ALARM_DEVICE)
            DeviceHelper(
                devicePair,
                groupDevices.contains(devicePair)
            )
        }

    private fun getEletricfierHelpers(groupDevices: List<DevicePair>): List<DeviceHelper> =
        AlarmManager.getAlarmDevices().filter {
            it.groupId == null || it.groupId == group?.id
        }.filter {
            it.getAlarmDeviceModel.deviceType == DeviceType.ELETRICFIER_DEVICE
        }.map {
            val devicePair = DevicePair(it.getId, DeviceType.ELETRICFIER_DEVICE)
            DeviceHelper(
                devicePair,
                groupDevices.contains(devicePair)
            )
        }

    private fun setupTypeList() {
        binding?.rvDeviceTypes?.adapter = TypesAdapter(devices, this)
    }

    /**
     * Reads the flags that onDeviceSelected wrote and keeps only the pairs whose helper is marked
     * selected.
     */
    fun getSelectedDevices(): List<DevicePair> {
        val result = mutableListOf<DevicePair>()
        devices.forEach { helper ->
            helper.devicePair.takeIf { helper.isSelected }?.let { devicePair ->
                result.add(devicePair)
            }
        }
        return result
    }

    override fun onDeviceSelected(device: DeviceHelper) {
        // Matches by devicePair and copies the flag onto the fragment's own entry; if no entry
        // matches, the event is ignored.
        devices.find {
            it.devicePair == device.devicePair
        }?.also {
            it.isSelected = device.isSelected
        }
    }

    companion object {
        private const val GROUP = "GROUP"

        /**
         * The group is stored under GROUP and read back in setLocalValues when no saved state
         * exists.
         */
        fun newInstance(group: Group? = null) = IncludeDevicesFragment().apply {
            arguments = bundleOf(GROUP to group)
        }
    }
}
