/*
 * Shows the dashboard's list of events with date and device filter chips, inline video playback
 * for each event, and a way into event details. onViewCreated gets the view models, sets up the
 * chips, adapter, listeners and observers, then loads the list; each onResume resets the filters
 * from the saved preference and loads again. The chip bottom sheets report choices through
 * listeners that write into EventsViewModel and redraw the chip, and the LiveData observers draw
 * loading, errors and the list. Video callbacks from the adapter go straight to the view model,
 * and bookmark results from the details screen go to the shared dashboard view model.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentDashboardEventsBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSimpleDropdownBinding
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.base.BaseFragment
import br.com.pelretra.guardianrefactor.modules.dashboard.SharedDashboardViewModel
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventDateFilter.Companion.stringRes
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.EventDetailsActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.dialogs.BottomSheetDateRange
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.dialogs.BottomSheetDeviceFilter
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterItemType
import br.com.pelretra.guardianrefactor.utils.adapters.SimpleDropdown
import br.com.pelretra.guardianrefactor.utils.adapters.SimpleDropdownArgs
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.quickScrollToPosition
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.general.DateInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState

/**
 * Implements the event and player listener interfaces so the list adapter can send clicks and
 * playback commands back here, and MessageDialogListener for the info dialog.
 */
class EventsFragment : BaseFragment(), LocalEventListener, VideoPlayerListener,
    MessageDialog.MessageDialogListener {

    /**
     * Refreshed from GroupManager every time the device filter is restored, and used only to look
     * up the saved group by id.
     */
    private var groups: List<Group> = emptyList()
    private lateinit var eventsListAdapter: EventsListAdapter

    private lateinit var binding: FragmentDashboardEventsBinding
    private lateinit var viewModel: EventsViewModel
    private lateinit var sharedViewModel: SharedDashboardViewModel

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created; the
     * callback reads sharedViewModel, which is assigned in onViewCreated.
     */
    private val eventsDetailsActivityResultCb =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK results are passed on; a cancelled or failed details screen
                // leaves the shared state untouched.
                sharedViewModel.handleBookmarkResult(result)
            }
        }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = FragmentDashboardEventsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // EventsViewModel is scoped to this fragment, while the shared one is scoped to the
        // activity so its flags and group updates are seen by the other dashboard screens.
        viewModel = ViewModelProvider(this)[EventsViewModel::class.java]
        sharedViewModel = ViewModelProvider(requireActivity())[SharedDashboardViewModel::class.java]

        // Must run after both view models are assigned, since the chips read the current filters
        // and the alarm device count from viewModel.
        updateChips()

        setupRecyclerView()
        setupListeners()
        registerObservers()
        viewModel.loadEventsList()
    }

    override fun onResume() {
        super.onResume()
        // Every resume sets the date filter back to ALL_TIME and restores the device filter before
        // the chips are redrawn and the list is reloaded, so filters picked before leaving the
        // screen are not kept.
        setLastDeviceFilter()
        updateChips()
        viewModel.loadEventsList()
        checkIfShouldShowInfoDialog()
    }

    override fun onStop() {
        // The view model is told about the stop before the base class runs its own stop handling.
        viewModel.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Detaches the adapter from the RecyclerView when the fragment is destroyed.
        binding.eventsRecyclerView.adapter = null
        super.onDestroy()
    }

    private fun setupListeners() {
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.new_pelretra_green)
        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.loadEventsList()
        }

        binding.dateChipFilter.isSelected = true
        binding.dateChipFilter.setOnClickListener {
            // Turning clickability off stops a second tap from opening another bottom sheet;
            // onDismiss of the sheet turns it back on.
            binding.dateChipFilter.isClickable = false
            showDateFilterBottomSheet()
        }
        // A tap made by the user inverts the chip's new checked state, so the checked look comes
        // only from updateDateFilterChip; for example, tapping an unchecked ALL_TIME chip does not
        // leave it checked.
        binding.dateChipFilter.addOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                binding.dateChipFilter.isChecked = !isChecked
            }
        }

        binding.deviceChipFilter.isSelected = true
        binding.deviceChipFilter.setOnClickListener {
            binding.deviceChipFilter.isClickable = false
            showDeviceFilterBottomSheet()
        }
        // Same rule as the date chip: only updateDeviceFilterChip decides whether this chip looks
        // checked.
        binding.deviceChipFilter.addOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                binding.deviceChipFilter.isChecked = !isChecked
            }
        }
    }

    private fun setLastDeviceFilter() {
        groups = GroupManager.getGroups()

        val lastFilter = PreferencesHelper.getLastSelectedFilterItem()
        // The saved group filter is used only when the screen was not opened from a notification;
        // otherwise the flag is cleared here, so the next restore uses the preference again.
        val deviceFilter = if (lastFilter?.type == FilterItemType.GROUP_FILTER_ITEM
            && !sharedViewModel.isFromNotification) {
            val group = groups.firstOrNull { PreferencesHelper.getLastSelectedFilterItem()?.id == it.id }
            // Example: a saved group item whose id matches no current group falls back to
            // EventAllFilter.
            if (group != null) EventDeviceFilter.EventGroupFilter(group)
            else EventDeviceFilter.EventAllFilter
        } else {
            sharedViewModel.isFromNotification = false
            EventDeviceFilter.EventAllFilter
        }

        // Only the period enum is reset; selectedTimeRangeFilter keeps whatever range was saved
        // last.
        viewModel.updateSelectedDateFilter(EventDateFilter.ALL_TIME)
        viewModel.updateSelectedDeviceFilter(deviceFilter)
    }

    private fun registerObservers() {
        // When the shared model reports a change to the groups, the device filter is worked out
        // again against the new group list.
        sharedViewModel.updateGroupsLiveData.observe(viewLifecycleOwner) {
            setLastDeviceFilter()
        }
        viewModel.loadingEventsLiveData.observe(viewLifecycleOwner) { isLoading ->
            showLoadingState(isLoading)
        }
        viewModel.errorMessageLiveData.observe(viewLifecycleOwner) {
            // The error LiveData carries a string resource id, turned into text here; nothing is
            // shown once the fragment has no context.
            context?.showToast(getString(it))
        }
        viewModel.eventsListLiveData.observe(viewLifecycleOwner) { eventsList ->
            val hasEvents = eventsList.isNotEmpty()
            updateEventsList(eventsList)
            setNoEventsToListMessageVisibility(hasEvents)
        }
    }

    private fun updateDeviceFilterChip() {
        // with(EventDeviceFilter) puts the companion's getStringRes extension in scope so the chip
        // label comes from the selected filter.
        binding.deviceChipFilter.text =
            with(EventDeviceFilter) { viewModel.selectedDeviceFilter.getStringRes(binding.deviceChipFilter.context) }
        // Any filter other than EventAllFilter shows the chip as checked.
        binding.deviceChipFilter.isChecked = viewModel.selectedDeviceFilter != EventDeviceFilter.EventAllFilter
    }

    private fun updateDateFilterChip() {
        // ALL_TIME shows the general "date" label instead of its own period name, and the chip
        // stays unchecked.
        binding.dateChipFilter.text = if (viewModel.selectedDateFilter == EventDateFilter.ALL_TIME) {
             getString(R.string.date)
        } else {
            getString(viewModel.selectedDateFilter.stringRes)
        }
        binding.dateChipFilter.isChecked = viewModel.selectedDateFilter != EventDateFilter.ALL_TIME
    }

    private fun showDeviceFilterBottomSheet() {
        val listener = object: BottomSheetDeviceFilter.BottomSheetDeviceFilterListener {
            override fun onSaveClicked(selectedFilter: EventDeviceFilter) {
                viewModel.updateSelectedDeviceFilter(selectedFilter)
                // Reports only whether a group was chosen, through getAnalyticsParameter, not
                // which group.
                FirebaseAnalyticsHelper.sendChipFilterUseEvent(
                    getAnalyticsParameter(selectedFilter)
                )
                updateDeviceFilterChip()
            }

            override fun onDismiss() {
                binding.deviceChipFilter.isClickable = true
            }
        }
        // The sheet opens with the current device filter already chosen.
        val dialogFragment = BottomSheetDeviceFilter.newInstance(viewModel.selectedDeviceFilter, listener)
        showDialogFragment(dialogFragment, "BottomSheetSaveInput")
    }

    private fun showDateFilterBottomSheet() {
        val listener = object: BottomSheetDateRange.BottomSheetDateRangeListener {
            override fun onSaveClicked(
                startDateTime: Long,
                endDateTime: Long,
                selectedFilter: EventDateFilter
            ) {
                // The start and end times picked by the user are stored as a LongRange; its first
                // and last are read back to prefill the sheet the next time it opens.
                viewModel.selectedTimeRangeFilter = startDateTime..endDateTime
                viewModel.updateSelectedDateFilter(selectedFilter)
                updateDateFilterChip()
            }

            override fun onDismiss() {
                binding.dateChipFilter.isClickable = true
            }
        }
        // Both date inputs start from the bounds of the range chosen last.
        val startDateInputArgs = DateInputArgs(
            viewModel.selectedTimeRangeFilter.first,
            getString(R.string.date_range_start_time_helper),
            R.drawable.ic_start_time,
            getString(R.string.date_range_start_time_hint)
        )
        val endDateInputArgs = DateInputArgs(
            viewModel.selectedTimeRangeFilter.last,
            getString(R.string.date_range_end_time_helper),
            R.drawable.ic_end_time,
            getString(R.string.date_range_end_time_hint)
        )
        // The dropdown lists every EventDateFilter value; its item view and its selected text both
        // use the value's stringRes.
        val simpleDropdownArgs = SimpleDropdownArgs(
            viewModel.selectedDateFilter,
            getString(R.string.date_range_period_helper),
            getString(R.string.date_range_period_hint),
            SimpleDropdown(
                EventDateFilter.values().toMutableList(),
                R.layout.item_simple_dropdown,
                { item, view: View ->
                    val itemBinding = ItemSimpleDropdownBinding.bind(view)
                    itemBinding.text.text = getString(item.stringRes)

                    itemBinding.root
                },
                { item ->
                    getString(item.stringRes)
                }
            )
        )
        val dialogFragment = BottomSheetDateRange.newInstance(
            R.string.date_range_filter_title,
            R.string.filter,
            R.string.cancel,
            simpleDropdownArgs,
            startDateInputArgs,
            endDateInputArgs,
            listener
        )
        showDialogFragment(dialogFragment, "BottomSheetDateRange")
    }

    private fun showLoadingState(isLoading: Boolean) {
        // While loading, pull-to-refresh is disabled and its own spinner is cleared, so only the
        // progress bar shows; when loading ends, the bar hides and swiping is allowed again.
        binding.swipeRefreshLayout.isEnabled = !isLoading
        if (isLoading) {
            binding.swipeRefreshLayout.isRefreshing = false
        }
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun updateChips() {
        // The device chip appears only with at least two alarm devices; with zero or one it is
        // hidden, though its text and checked state are still updated.
        binding.deviceChipFilter.visibility =
            if (viewModel.alarmDevicesCount > 1) View.VISIBLE else View.GONE

        updateDeviceFilterChip()
        updateDateFilterChip()
    }

    private fun setupRecyclerView() {
        // The fragment is passed for both constructor arguments, acting as both listeners.
        eventsListAdapter = EventsListAdapter(
            this,
            this
        )
        binding.eventsRecyclerView.adapter = eventsListAdapter
    }

    private fun updateEventsList(eventsList: List<LocalEvent>) {
        // The scroll is posted from the adapter's completion callback so it runs after the
        // RecyclerView has handled the new items; an empty list is not scrolled.
        eventsListAdapter.updateEventsList(eventsList) {
            binding.eventsRecyclerView.post {
                if (eventsList.isNotEmpty()) {
                    binding.eventsRecyclerView.quickScrollToPosition()
                }
            }
        }
    }

    private fun setNoEventsToListMessageVisibility(hasEvents: Boolean) {
        binding.noEventsToListText.visibility =
            if (!hasEvents) View.VISIBLE
            else View.GONE
    }

    private fun getAnalyticsParameter(deviceFilter: EventDeviceFilter): String {
        // Gives "no_filter" for EventAllFilter and "group" for every other filter.
        return if (deviceFilter == EventDeviceFilter.EventAllFilter) "no_filter" else "group"
    }

    private fun checkIfShouldShowInfoDialog() {
        // The info dialog appears at most once, because the preference flag is set to false right
        // after it is shown.
        if (PreferencesHelper.getShouldShowEventsImageInfo()) {
            val dialog = MessageDialog.newInstance(
                R.string.attention,
                R.string.events_image_info_message,
                listener = this
            )

            showDialogFragment(dialog, "MessageDialog")
            PreferencesHelper.setShouldShowEventsImageInfo(false)
        }
    }

    companion object: FragmentFactory {
        const val TAG = "EventsFragment"

        /**
         * Creates the fragment through FragmentFactory, with no arguments.
         */
        override fun newInstance(): Fragment = EventsFragment()
    }

    override fun messageDialogListenerOnPositiveButtonClicked() {

    }

    // region LocalEventListener / VideoPlayerListener

    override fun onPlayChannel(
        pair: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>
    ) {
        viewModel.onPlayChannel(pair)
    }

    override fun onPauseChannel(
        pair: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>
    ) {
        viewModel.onChannelPaused(pair)
    }

    override fun onReplayChannel(
        pair: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>
    ) {
        // Replay uses the same play path, but with forceFromStart set.
        viewModel.onPlayChannel(pair, forceFromStart = true)
    }

    override fun onStopChannel(
        pair: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>
    ) {
        // Stopping needs only the ChannelPair from the triple, and the id in pair.first is not
        // used.
        viewModel.stopPlayingChannel(pair.second.first)
    }

    override fun onEventClicked(localEvent: LocalEvent) {
        val intent = Intent(context, EventDetailsActivity::class.java).apply {
            // The event is sent under the key "LOCAL_EVENT"; starting it through the result
            // launcher lets bookmark changes made in details come back to this screen.
            putExtra("LOCAL_EVENT", localEvent)
        }
        FirebaseAnalyticsHelper.sendOpenEventDetailsEvent()

        eventsDetailsActivityResultCb.launch(intent)
    }

    // endregion

}
