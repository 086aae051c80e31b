/*
 * Lets the user put one device, identified by a DevicePair in the arguments, into a group, or
 * create a new group first. The adapter is built from GroupManager's groups with the device's
 * current group preselected. Picking a row, or getting a new group id back from a child
 * NewGroupDialog, enables confirm. Confirm passes the chosen group id and the device to
 * GroupSelectorViewModel. Its success event calls the listener's updateGroups and closes the
 * dialog, and its loading state drives the loading overlay.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.databinding.DialogSelectGroupBinding
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.base.LoadableDialogFragment
import br.com.pelretra.guardianrefactor.modules.group.groupSelector.GroupSelectorAdapter
import br.com.pelretra.guardianrefactor.modules.group.groupSelector.GroupSelectorHelper
import br.com.pelretra.guardianrefactor.modules.group.groupSelector.GroupSelectorListener
import br.com.pelretra.guardianrefactor.modules.group.groupSelector.GroupSelectorViewModel
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.models.DevicePair
import br.com.pelretra.guardianrefactor.video.VideoManager

class SelectGroupDialog : LoadableDialogFragment(), NewGroupDialog.NewGroupDialogListener, GroupSelectorListener {

    private var binding: DialogSelectGroupBinding? = null
    /**
     * Null when the arguments lack DEVICE_PAIR; then the list is empty and confirm does nothing.
     */
    private val devicePair by lazy {
        arguments?.getParcelable<DevicePair>(DEVICE_PAIR)
    }

    private lateinit var viewModel: GroupSelectorViewModel
    private lateinit var listener: SelectGroupDialogListener
    /**
     * Set once a child NewGroupDialog reports a group, so dismiss tells the listener to refresh
     * even when the user cancels.
     */
    private var hasAddedGroup = false

    /**
     * Built on first use in setupGroupList from a snapshot of the groups at that moment; groups
     * created later enter only through onAddGroup.
     */
    private val adapter by lazy {
        GroupSelectorAdapter(getHelpers().toMutableList(), this)
    }

    companion object {
        const val TAG = "SelectGroupDialog"
        const val DEVICE_PAIR = "DEVICE_PAIR"

        fun newInstance(listener: SelectGroupDialogListener): SelectGroupDialog {
            return SelectGroupDialog().apply {
                this.listener = listener
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AlertDialogTheme)
        setHasOptionsMenu(true)
        viewModel = ViewModelProvider(this).get(GroupSelectorViewModel::class.java).apply {
            origin = TAG
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DialogSelectGroupBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupGroupList()
        setupListeners()
        setupFragmentListener()
        registerObservers()
        setupContentDescription()
    }

    override fun onDestroy() {
        binding?.groupList?.adapter = null
        super.onDestroy()
    }

    /**
     * Both cancel and the view model's success event end here, so a group created in this dialog
     * always leads to an updateGroups call.
     */
    override fun dismiss() {
        if (hasAddedGroup) {
            listener.updateGroups()
        }
        super.dismiss()
    }

    override fun onGroupSelected(helper: GroupSelectorHelper) {
        adapter.onGroupSelected(helper)
        enableConfirmButton()
    }

    override fun onGroupOperationError(errorMessage: Int) {
        this.requireActivity().showToast(getString(errorMessage))
    }

    private fun setupGroupList() {
        binding?.groupList?.adapter = adapter
    }

    private fun setupListeners() = binding?.let { binding ->
        binding.bottomButtons.cancel.setOnClickListener {
            dismiss()
        }
        binding.bottomButtons.confirm.setOnClickListener {
            // Confirm does nothing until the adapter has a selection and a DevicePair exists; the
            // result arrives later through onGroupSelectedLiveEvent.
            adapter.getSelected()?.let { groupId ->
                devicePair?.let {
                    viewModel.onGroupSelected(groupId, it)
                }
            }
        }
        binding.newGroup.newGroupView.setOnClickListener {
            // At 10 or more groups, a toast explains the limit and no creation dialog opens.
            if (GroupManager.getGroupsSize() >= 10) {
                this.requireContext().showToast(
                    getString(
                        R.string.max_number_of_allowed_groups_reached
                    )
                )
                return@setOnClickListener
            }

            val newGroupDialog = NewGroupDialog.newInstance(this)
            val isDialogShown = childFragmentManager.fragments.any { it.tag == tag }

            if (!isDialogShown) {
                newGroupDialog.show(childFragmentManager, tag)
            }
        }
    }

    private fun registerObservers() {
        viewModel.apply {
            // Success from the view model refreshes the caller's groups and closes the dialog.
            onGroupSelectedLiveEvent.observe(this@SelectGroupDialog) {
                this@SelectGroupDialog.listener.updateGroups()
                this@SelectGroupDialog.dismiss()
            }

            // Each emission toggles the overlay, so every true needs a later false to hide it.
            loadingLiveData.observe(this@SelectGroupDialog) { isLoading ->
                if (isLoading) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            }
        }
    }

    private fun setupContentDescription() {
        binding?.newGroup?.createGroupIcon?.let { imageView ->
            with(ContentDescriptionValues) {
                imageView.setContentId("CREATE_GROUP_ICON")
            }
        }
    }

    private fun setupFragmentListener() {
        // Results are keyed by NewGroupDialog.TAG on the child manager and are delivered only
        // while this fragment is at least started.
        childFragmentManager.setFragmentResultListener(NewGroupDialog.TAG, this) { _, bundle ->
            val groupId = bundle[NewGroupDialog.GROUP_ID] as? Int
            // A GROUP_ID that is missing or not an Int is ignored; otherwise the new group is
            // added to the list and confirm is enabled.
            groupId?.let {
                hasAddedGroup = true
                adapter.onAddGroup(it)
                enableConfirmButton()
            }
        }
    }

    private fun getHelpers(): List<GroupSelectorHelper> {
        val devicePair = this.devicePair ?: return emptyList()

        // ALARM_DEVICE and ELETRICFIER_DEVICE both resolve through AlarmManager; a device that is
        // not found leaves the id null, so no row starts selected.
        val selectedDeviceGroupId = when (devicePair.type) {
            DeviceType.ALARM_DEVICE -> AlarmManager.getAlarmDeviceById(devicePair.id)?.groupId
            DeviceType.ELETRICFIER_DEVICE -> AlarmManager.getAlarmDeviceById(devicePair.id)?.groupId
            DeviceType.VIDEO_DEVICE -> VideoManager.getVideoDeviceById(devicePair.id)?.groupId
        }

        // Marks only the device's current group: with the device in group 3 and groups 1, 3 and 5,
        // just the row for 3 starts selected.
        return GroupManager.getGroups().map { group ->
            val hasDeviceInGroup = selectedDeviceGroupId != null && group.id == selectedDeviceGroupId
            GroupSelectorHelper(
                group = group,
                isSelected = hasDeviceInGroup
            )
        }
    }

    /**
     * Nothing in this dialog disables confirm again once a row is picked or a group is added.
     */
    private fun enableConfirmButton() {
        binding?.bottomButtons?.confirm?.isEnabled = true
    }

    interface SelectGroupDialogListener {
        fun updateGroups()
    }
}
