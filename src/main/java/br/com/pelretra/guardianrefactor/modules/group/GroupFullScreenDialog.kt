/*
 * Full-screen dialog for creating or editing a group, where an optional group id in the arguments
 * selects an existing group from GroupManager. It hosts a ViewPager2 that always has a form page
 * and, when devices are relevant, a device-inclusion page. Swiping and tab clicks are disabled, so
 * the next and previous buttons do all the paging. Finishing collects the group and the selected
 * devices from the child fragments and submits them to GroupViewModel. The view model's loading
 * state shows or hides a loading dialog, and its update and partial-success events notify the
 * listener and then close the dialog.
 */
package br.com.pelretra.guardianrefactor.modules.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogNewGroupFullScreenBinding
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.base.LoadableDialogFragment
import br.com.pelretra.guardianrefactor.modules.group.includeDevices.IncludeDevicesFragment
import br.com.pelretra.guardianrefactor.modules.group.newGroup.NewGroupFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class GroupFullScreenDialog : LoadableDialogFragment(), GroupFormListener {

    companion object {

        const val TAG = "GROUP_DIALOG"
        /**
         * Argument key; when it is absent, onViewCreated falls back to -1.
         */
        const val GROUP_ID = "GROUP_ID"

        /**
         * The id is put in the arguments only when it is non-null, but the listener is only a
         * field of this instance and is not stored in the bundle.
         */
        fun newInstance(
            groupId: Int? = null,
            listener: GroupDialogListener
        ): GroupFullScreenDialog {
            val args = Bundle().apply {
                groupId?.run {
                    putInt(GROUP_ID, this)
                }
            }
            val fragment = GroupFullScreenDialog().apply {
                this.arguments = args
            }
            fragment.listener = listener
            return fragment
        }
    }

    private var binding: DialogNewGroupFullScreenBinding? = null
    private lateinit var viewModel: GroupViewModel
    private lateinit var listener: GroupDialogListener

    /**
     * Stays -1 until onViewCreated reads the argument; -1 is also the value used when no id was
     * passed.
     */
    private var groupId: Int = -1

    /**
     * Looked up again on every read, so it reflects GroupManager's current state rather than a
     * cached copy.
     */
    private val group: Group? get() = GroupManager.getGroupById(groupId)

    /**
     * If the group is new, only the available devices count. For example, with a new group and no
     * available devices this is false, so there is just the form page, the tabs are invisible and
     * the next button reads finish.
     */
    private val shouldShowAllFragments: Boolean
        get() {
            val groupHasDevices =
                group?.let { GroupManager.getDevicesForGroupId(it.id) }?.any() ?: false
            val atLeastOneDeviceAvailable = GroupManager.getAllAvailableDevices().any()
            return groupHasDevices
                    || atLeastOneDeviceAvailable
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (after a rotation or a process restore) it has no listener from
        // newInstance: the host activity, the listener both callers give, takes its place.
        if (!this::listener.isInitialized) listener = requireActivity() as GroupDialogListener
        setHasOptionsMenu(true)
        setStyle(
            STYLE_NORMAL,
            R.style.FullScreenDialog
        )
        // Scoped to this fragment, so the view model survives recreation together with the dialog.
        viewModel =
            ViewModelProvider(this)[GroupViewModel::class.java].apply {
                origin = GroupFullScreenDialog::class.java.simpleName
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DialogNewGroupFullScreenBinding
            .inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before the setup calls, because each of them reads group or
        // shouldShowAllFragments, and both depend on groupId.
        groupId = arguments?.getInt(GROUP_ID, -1) ?: -1

        binding?.apply {
            setupToolbar(this)
            // The adapter has to be set before setupTabLayout, because TabLayoutMediator.attach
            // fails if the ViewPager2 has no adapter.
            setupFragments(this)
            setupTabLayout(this)
        }

        registerObservers()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writing the id back into the arguments lets a recreated dialog read the same id in
        // onViewCreated.
        arguments?.putInt(GROUP_ID, groupId)
    }

    private fun registerObservers() {
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        // Both events are handled in the same way: the listener is told the group id, then the
        // dialog closes.
        viewModel.onGroupUpdatedLiveEvent.observe(this) { groupId ->
            listener.onGroupUpdate(groupId)
            dismiss()
        }

        viewModel.onGroupPartialSuccessLiveEvent.observe(this) { groupId ->
            listener.onGroupUpdate(groupId)
            dismiss()
        }
    }

    private fun setupToolbar(binding: DialogNewGroupFullScreenBinding) {
        val title =
            if (group == null) R.string.new_group
            else R.string.edit_group
        binding.toolbar.title = context?.getText(title)
        binding.toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    private fun setupFragments(binding: DialogNewGroupFullScreenBinding) {
        // The form page is always at position 0; the devices page can only be at position 1.
        val fragments = mutableListOf<Fragment>(
            NewGroupFragment.newInstance(group = group)
        )

        if (shouldShowAllFragments) {
            fragments.add(IncludeDevicesFragment.newInstance(group))
        }

        binding.apply {
            viewPager.adapter = GroupPagerAdapter(
                fragments,
                childFragmentManager,
                lifecycle,
            )
            // Swiping is turned off, so pages change only through the buttons.
            viewPager.isUserInputEnabled = false
        }
    }

    private fun setupTabLayout(binding: DialogNewGroupFullScreenBinding) {
        binding.apply {
            // INVISIBLE rather than GONE keeps the tab layout's space in the layout.
            tabLayout.visibility = if (shouldShowAllFragments) View.VISIBLE else View.INVISIBLE
            // Sets the buttons for the starting page, since the tab listener below fires only on
            // later selections.
            setButtonsState(binding, viewPager.currentItem)

            // Each tab view is made non-clickable, so the tabs only show the position.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.view.isClickable = false
            }.attach()

            // The mediator keeps tab selection in step with the pager, so every page change
            // recomputes the buttons here.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.position?.let {
                        setButtonsState(binding, it)
                    }
                }
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
            TabLayoutMediator(tabLayout, viewPager) { tab, _ -> tab.view.isClickable = false }.attach()
        }
    }

    private fun setButtonsState(binding: DialogNewGroupFullScreenBinding, tabPosition: Int) {
        updateNextButton(binding, tabPosition)
        updatePreviousButton(binding, tabPosition)
    }

    private fun updateNextButton(binding: DialogNewGroupFullScreenBinding, tabPosition: Int) {
        val isFirstTab = tabPosition == 0

        binding.nextButton.apply {
            // On the first tab of a new group the button starts disabled and is enabled later
            // through onFormChanged. When editing, or on the second tab, it starts enabled.
            isEnabled = group != null || !isFirstTab

            text = getString(
                if (isFirstTab && shouldShowAllFragments)
                    R.string.next else R.string.finish
            )

            // The button shows next and moves to page 1 only on the first tab when the devices
            // page exists; otherwise it shows finish and saves.
            if (isFirstTab && shouldShowAllFragments) {
                setOnClickListener {
                    binding.viewPager.currentItem = 1
                }
            } else {
                setOnClickListener {
                    saveGroup()
                }
            }
        }
    }

    /**
     * Takes the pages from childFragmentManager. With no devices page, deviceList is null. If the
     * form yields no group, nothing is submitted. For a new group the id becomes -1.
     */
    private fun saveGroup() {
        val fragments = childFragmentManager.fragments

        val groupFragment = fragments.filterIsInstance<NewGroupFragment>().firstOrNull()
        val devicesFragment = fragments.filterIsInstance<IncludeDevicesFragment>().firstOrNull()
        val group = groupFragment?.group?.apply {
            id = groupId //preservar o id
        }
        val deviceList = devicesFragment?.getSelectedDevices()

        if (group == null) return

        viewModel.onGroupSubmitted(group, deviceList)
    }

    private fun updatePreviousButton(binding: DialogNewGroupFullScreenBinding, tabPosition: Int) {
        val isFirstTab = tabPosition == 0

        binding.previousButton.apply {
            // On the first tab the button is hidden and its listener is cleared; on the other tab
            // it returns to page 0.
            if (isFirstTab) {
                visibility = View.INVISIBLE
                setOnClickListener(null)
            } else {
                visibility = View.VISIBLE
                setOnClickListener {
                    binding.viewPager.currentItem = 0
                }
            }
        }
    }

    /**
     * Implemented by the host; it receives the id of the group that was saved.
     */
    interface GroupDialogListener {
        fun onGroupUpdate(groupId: Int)
    }

    /**
     * Overrides the enabled state set by updateNextButton until the next tab change recomputes it.
     */
    override fun onFormChanged(isFormValid: Boolean) {
        binding?.apply {
            nextButton.isEnabled = isFormValid
        }
    }

}
