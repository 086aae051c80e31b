/*
 * Runs the dashboard home screen, which lists alarm devices, video devices and bookmarks under a
 * row of group filter chips. It sends card actions to HomeViewModel or opens other screens and
 * dialogs. In onCreate it gets the fragment and activity view models, registers LiveData observers
 * and asks for the initial state. loadDevicesStateLiveData then moves the screen through loading,
 * failure with retry, or loaded, and the loaded state builds the chips and a HomeAdapter. Later
 * add, edit, delete and group changes arrive as item update events and are applied to the adapter
 * one by one. Ids from new intents, activity results and shared view model updates all feed the
 * same onItemUpdate path, while the selected chip in FilterAdapter decides what HomeAdapter shows
 * and whether the empty-group message appears.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice.AlarmOperation
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.databinding.FragmentDashboardBinding
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.addManually.alarmForm.AddAlarmActivity
import br.com.pelretra.guardianrefactor.modules.addManually.videoForm.AddVideoActivity
import br.com.pelretra.guardianrefactor.modules.alarmProblems.AlarmProblemsActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseFragment
import br.com.pelretra.guardianrefactor.modules.dashboard.SharedDashboardViewModel
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums.HomePayload
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums.ResourcesFetchState
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums.UpdateOperation
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterAdapter
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.IgnoreBypassInfo
import br.com.pelretra.guardianrefactor.modules.devicesInfo.alarm.AlarmDeviceInfoActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.VideoDeviceInfoActivity
import br.com.pelretra.guardianrefactor.modules.partitions.PartitionsActivity
import br.com.pelretra.guardianrefactor.modules.pgm.PgmsActivity
import br.com.pelretra.guardianrefactor.modules.sectors.SectorsActivity
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsActivity
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicChannelItem
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.VideoSettingsActivity
import br.com.pelretra.guardianrefactor.utils.decorators.FilterDecorator
import br.com.pelretra.guardianrefactor.utils.decorators.RecyclerItemDecoration
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDeleteDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDetachGroupDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.EditMosaicDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.IgnoreBypassDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectGroupDialog
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.extensions.quickScrollToPosition
import br.com.pelretra.guardianrefactor.utils.extensions.setVisibilityOnMotionLayout
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputType
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory
import br.com.pelretra.guardianrefactor.utils.models.DevicePair
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.PicturesUpdatedData
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.review.ReviewManagerFactory
import net.openid.appauth.AuthorizationService

/**
 * Every dialog and card it creates gets this fragment as its listener, so all user actions from
 * cards, chips and dialogs end up in the override methods below.
 */
class HomeFragment :
    BaseFragment(),
    HomeListener.AlarmCardListener,
    HomeListener.VideoCardListener,
    HomeListener.FilterListener,
    MessageDialog.MessageDialogListener,
    IgnoreBypassDialog.IgnoreBypassListener,
    ConfirmDeleteDialog.DeleteListener,
    ConfirmDetachGroupDialog.DetachListener,
    EditMosaicDialog.EditMosaicListener,
    SelectGroupDialog.SelectGroupDialogListener {

    /**
     * Assigned in onCreateView; observers, result callbacks and onDestroy all read it, so they
     * depend on the view having been created first.
     */
    private lateinit var binding: FragmentDashboardBinding
    /**
     * When setupContent runs, this item's visibility follows viewModel.hasDevices; while it is
     * null that step is skipped.
     */
    private var eventsButton: MenuItem? = null
    /**
     * Created by the first setupFilters call and reused afterwards; it holds the selected filter
     * that HomeAdapter and the empty-group message depend on.
     */
    private var filterAdapter: FilterAdapter? = null

    private lateinit var viewModel: HomeViewModel
    /**
     * Scoped to the host activity, so the same instance is returned to anything in that activity
     * that requests this class; it brings new intents, group refreshes and bookmark results into
     * this fragment.
     */
    private lateinit var sharedViewModel: SharedDashboardViewModel

    /**
     * Null until setupDevicesList installs a HomeAdapter, and null again after onDestroy clears
     * it, so every adapter call goes through ?. and is skipped during those periods.
     */
    private val devicesAdapter: HomeAdapter? get() = binding.recyclerView.adapter as? HomeAdapter

    /**
     * Read by scrollTopAndShowLogo to test whether the first item is completely visible.
     */
    val getLayoutManager: LinearLayoutManager? get() = binding.recyclerView.layoutManager as? LinearLayoutManager

    private val authService by lazy {
        AuthorizationService(requireContext())
    }

    private var shouldCheckForAvailableUpdate = true

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is created; both handlers run on every playback result, whatever its
     * result code.
     */
    private val playbackActivityResultCb = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleUpdatedChannelsResult(result)
        handleBookmarkResult(result)
    }

    /**
     * Used by the edit-device screens; only RESULT_OK refreshes groups and chips, so a cancelled
     * edit leaves them as they were.
     */
    private val groupActivityResultCb = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            updatedGroupsAndFilters()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentDashboardBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this)[HomeViewModel::class.java]
        sharedViewModel = ViewModelProvider(requireActivity())[SharedDashboardViewModel::class.java]

        // Observers use the fragment as their lifecycle owner and are registered before
        // onCreateView; LiveData delivers to them only once the fragment is started, which happens
        // after the view and binding exist.
        registerObservers()

        setupResources()

        checkIfNeedToShowReview()

        checkIfUpdateIsAvailable()
    }

    override fun onResume() {
        super.onResume()

        // Snapshots refresh every time the screen becomes visible again, and the chip selection is
        // recomputed from the current bookmarks and groups so that changes made on other screens
        // show up.
        viewModel.updateSnapshots()

        filterAdapter?.setSharedPreferencesFilter(getFilters())
    }

    override fun onStop() {
        // Video subscriptions are released before the superclass call, each time the screen stops.
        viewModel.clearVideoDisposables()

        super.onStop()
    }

    override fun onDestroy() {
        // Detaching the adapter makes devicesAdapter return null, so any later observer or result
        // callback no longer reaches the old HomeAdapter.
        binding.recyclerView.adapter = null

        authService.dispose()

        super.onDestroy()
    }

    /**
     * Bookmark extras are handled first. After that, the first id that is zero or more, checked in
     * the order alarm, eletricfier, bookmark, video, picks the single item to refresh. For
     * example, with ALARM_ID 4 and VIDEO_ID 7 only (4, ALARM_DEVICE) is sent, and with no id at
     * all the method returns after the bookmark step.
     */
    private fun updateDashboardItems(intent: Intent) {
        val alarmId = intent.getIntExtra("ALARM_ID", -1)
        val eletricfierId = intent.getIntExtra("ELETRICFIER_ID", -1)
        val bookmarkId = intent.getIntExtra("BOOKMARK_ID", -1)
        val videoId = intent.getIntExtra("VIDEO_ID", -1)

        handleBookmarkIntent(intent)

        val (id, type) = when {
            alarmId >= 0 -> alarmId to HomeItemType.ALARM_DEVICE
            eletricfierId >= 0 -> eletricfierId to HomeItemType.ELETRICFIER_DEVICE
            bookmarkId >= 0 -> bookmarkId to HomeItemType.BOOKMARK
            videoId >= 0 -> videoId to HomeItemType.VIDEO_DEVICE
            else -> return
        }

        viewModel.onItemUpdate(id, type)
    }

    /**
     * Passes on the activity-level flag so the view model decides whether to load devices; the
     * outcome arrives later through loadDevicesStateLiveData.
     */
    private fun setupResources() {
        sharedViewModel.let {
            viewModel.setupInitialState(
                shouldLoadResources = it.shouldLoadResources
            )
        }
    }

    private fun setupFilters() {
        val filters = getFilters()
        binding.apply {
            val currentFilterAdapter = filterAdapter
            // An existing adapter only receives the new list. The adapter, layout manager and
            // FilterDecorator are built only on the first call, so repeated refreshes never stack
            // decorations on chipsList.
            currentFilterAdapter?.updateFilters(filters) ?: run {
                val newAdapter = FilterAdapter(this@HomeFragment).apply {
                    setSharedPreferencesFilter(filters)
                }
                filterAdapter = newAdapter
                chipsList.adapter = newAdapter
                chipsList.layoutManager = LinearLayoutManager(
                    chipsList.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                chipsList.addItemDecoration(FilterDecorator())
            }

            // The chip row is hidden when there are no bookmarks and no groups.
            chipsList.setVisibilityOnMotionLayout(filters.isNotEmpty())
        }
    }

    /**
     * Loading state: the progress bar is shown and the retry button is removed.
     */
    private fun setupConnectionContainer() {
        binding.connectionContainer.apply {
            itemConnectionContainer.setVisibilityOnMotionLayout(true)

            // isInvisible keeps the image's space in the layout, while isGone on the button
            // removes the button's space.
            reconnectImg.isInvisible = true
            connectProgressBar.isVisible = true
            reconnectButton.isGone = true
            connectText.text = getString(R.string.waiting_connect_devices)
        }
    }

    /**
     * Failure state: the list is hidden and the error text and retry button are shown.
     */
    private fun setupReconnectionContainer() {
        binding.recyclerView.isGone = true
        binding.connectionContainer.apply {
            itemConnectionContainer.setVisibilityOnMotionLayout(true)

            connectProgressBar.isInvisible = true
            reconnectImg.isVisible = true
            reconnectButton.isVisible = true
            connectText.text = getString(R.string.load_devices_error)
            // The click listener is set again on every failure; pressing it asks the view model to
            // load the resources again.
            reconnectButton.setOnClickListener {
                viewModel.loadResources()
            }
        }
    }

    /**
     * The adapter changes only when the result carries a PicturesUpdatedData under
     * UPDATED_CHANNELS; any other result leaves it untouched.
     */
    private fun handleUpdatedChannelsResult(result: ActivityResult) {
        val updatedChannels = result.data?.getParcelableExtra<PicturesUpdatedData>(
            "UPDATED_CHANNELS"
        )

        updatedChannels?.let {
            devicesAdapter?.updatedChannels(it)
        }
    }

    /**
     * Merges the single bookmark id with the optional id list and refreshes each bookmark once.
     * For example, BOOKMARK_ID 3 with list [3, 5] gives the set {3, 5} and two updates; with no
     * extras the set is {-1} and nothing happens.
     */
    private fun handleBookmarkResult(result: ActivityResult) {
        val position = result.data?.getIntExtra("BOOKMARK_ID", -1) ?: -1
        val bookmarkIdList = result.data?.getIntegerArrayListExtra(
            "BOOKMARK_ID_LIST"
        )?.toMutableSet() ?: mutableSetOf()

        // Adding to a set drops the duplicate when the single id is also in the list.
        bookmarkIdList.add(position)

        // Only positive ids pass, so the -1 default and an id of 0 are both skipped.
        bookmarkIdList.filter { it > 0 }.forEach {
            viewModel.onItemUpdate(it, HomeItemType.BOOKMARK)
        }
    }

    /**
     * Uses the same merge and filter as handleBookmarkResult, but also accepts a null intent,
     * which yields {-1} and no updates.
     */
    private fun handleBookmarkIntent(intent: Intent?) {
        val bookmarkId = intent?.getIntExtra("BOOKMARK_ID", -1) ?: -1
        val bookmarkIds = intent?.getIntegerArrayListExtra(
            "BOOKMARK_ID_LIST"
        )?.toMutableSet() ?: mutableSetOf()

        bookmarkIds.add(bookmarkId)

        bookmarkIds.filter { it > 0 }.forEach {
            viewModel.onItemUpdate(it, HomeItemType.BOOKMARK)
        }
    }

    /**
     * Refreshes group data in the adapter before rebuilding the chips; called after group edits,
     * successful edit results and most item updates.
     */
    private fun updatedGroupsAndFilters() {
        devicesAdapter?.updateGroups()
        setupFilters()
    }

    private fun registerObservers() {
        viewModel.processingActivationLiveData.observe(this) {
            devicesAdapter?.setProcessingActivation(it.first, it.second)
        }

        viewModel.panicActivationLiveData.observe(this) {
            devicesAdapter?.setPanicState(it.first, it.second)
        }

        viewModel.loadingLiveData.observe(this) {
            sharedViewModel.showLoadingDialog(it)
        }

        // Skipped when the fragment is no longer attached to a context.
        viewModel.messageLiveData.observe(this) { resString ->
            context?.also { it.showToast(getString(resString)) }
        }

        // Every command error shows the same title; the event carries only the message string
        // resource.
        viewModel.errorMessageLiveData.observe(this) {
            showDialogError(R.string.send_command_error_title, it)
        }

        viewModel.showBypassDialogLiveData.observe(this) {
            showIgnoreBypassDialog(it)
        }

        // Each event carries an id, an item type and the operation to apply.
        viewModel.onItemUpdateLiveEvent.observe(this) {
            val (deviceId, deviceType, updateOperation) = it
            // The empty-list message is re-evaluated from the view model's list before the adapter
            // changes.
            handleAddDevicesMessage(viewModel.getDevicesList().isEmpty())

            // Deleting a device leaves the groups alone, but a bookmark delete still rebuilds the
            // chips, so getFilters can drop the bookmark chip once no bookmarks remain.
            if (updateOperation != UpdateOperation.DELETE || deviceType == HomeItemType.BOOKMARK) {
                updatedGroupsAndFilters()
            }

            when (updateOperation) {
                UpdateOperation.ADD -> {
                    devicesAdapter?.addItem(deviceId, deviceType)

                    // A newly added video device gets its snapshots fetched right away.
                    if (deviceType == HomeItemType.VIDEO_DEVICE) {
                        viewModel.onSyncSnapshots(deviceId)
                    }
                }

                UpdateOperation.EDIT -> {
                    devicesAdapter?.editItem(deviceId, deviceType)
                }

                UpdateOperation.DELETE -> {
                    devicesAdapter?.removeItem(deviceId, deviceType)
                    // True when there is no adapter or the adapter still has visible items. For
                    // example, with an adapter showing nothing under a group filter the message
                    // appears; under the all filter it never does.
                    val hasGroupCreated = devicesAdapter?.hasVisibleItems() != false
                    val isAllFilter = filterAdapter?.getFilter() is FilterItem.AllFilterItem

                    val shouldDisplayMessage = !hasGroupCreated && !isAllFilter
                    setNoDevicesAssociatedWithGroupMessageVisibility(shouldDisplayMessage)
                }

                UpdateOperation.EDIT_GROUP -> {
                    devicesAdapter?.editItem(deviceId, deviceType, HomePayload.EDIT_GROUP)
                }

                else -> Unit
            }

        }

        // Drives the loading, loaded and failed containers through setupContent.
        viewModel.loadDevicesStateLiveData.observe(this) {
            setupContent(it)
        }

        viewModel.syncNamesLiveData.observe(this) {
            devicesAdapter?.setSyncNames(it.first, it.second)
        }

        viewModel.syncThumbnailsLiveData.observe(this) {
            devicesAdapter?.setSyncThumbnails(it.first, it.second)
        }

        viewModel.onThumbnailUpdatedLivedata.observe(this) {
            devicesAdapter?.updatedChannels(it.first, it.second)
        }

        viewModel.updateThumbnailLivedata.observe(this) {
            devicesAdapter?.updateThumb(it)
        }

        // The activity forwards new intents here so that the named items refresh.
        sharedViewModel.onNewIntentLiveData.observe(this) {
            updateDashboardItems(it)
        }

        sharedViewModel.updateGroupsLiveData.observe(this) {
            updatedGroupsAndFilters()
        }

        // Bookmark results received elsewhere reuse the same merge as the playback result.
        sharedViewModel.updateBookmarkLiveData.observe(this) {
            handleBookmarkResult(it)
        }
    }

    /**
     * Puts the bookmark chip first, only when bookmarks exist, then one chip per group sorted by
     * name in String natural order, which is case-sensitive. For example, groups "b", "A", "C"
     * come out as A, C, b. The list is empty when there are no bookmarks and no groups.
     */
    private fun getFilters(): MutableList<FilterItem> {
        val filters: MutableList<FilterItem> = mutableListOf()

        if (BookmarkManager.hasBookmarks) {
            filters.add(FilterItem.BookmarkFilterItem())
        }

        filters.addAll(
            GroupManager.getGroups()
                .sortedBy { it.name }
                .map { FilterItem.GroupFilterItem(group = it) }
        )

        return filters
    }

    private fun setupContent(resourceFetchState: ResourcesFetchState) {
        eventsButton?.isVisible = viewModel.hasDevices

        // Any other fetch state leaves the screen unchanged.
        when (resourceFetchState) {
            ResourcesFetchState.LOADING -> setupConnectionContainer()
            ResourcesFetchState.LOADED -> setupResourcesLoaded()
            ResourcesFetchState.FAILED_TO_LOAD -> setupReconnectionContainer()
            else -> Unit
        }
    }

    private fun setupResourcesLoaded() {
        binding.connectionContainer.itemConnectionContainer.setVisibilityOnMotionLayout(false)

        setupDevicesList()
    }

    /**
     * Each call builds the chips, a new layout manager and a new HomeAdapter over the view model's
     * current device list.
     */
    private fun setupDevicesList() {
        val devicesList = viewModel.getDevicesList()

        setupFilters()

        binding.recyclerView.apply {
            setVisibilityOnMotionLayout(true)

            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // toMutableList hands the adapter its own list, so adapter adds and removes do not
            // change the list that getDevicesList returns.
            adapter = HomeAdapter(
                devicesList.toMutableList(),
                this@HomeFragment,
                this@HomeFragment,
                filterAdapter?.getFilter()
            )
            // Re-applying the selected filter also scrolls to the top and updates the empty-group
            // message.
            filterAdapter?.getFilter()?.let { onNewFilterSet(it) }
            // Tells RecyclerView that adapter changes never change its own size, so item updates
            // skip relayout of the RecyclerView itself.
            setHasFixedSize(true)
            addItemDecoration(getDeviceItemDecorator())
        }

        if (devicesList.isEmpty()) {
            handleAddDevicesMessage(true)
        }
    }

    private fun getDeviceItemDecorator(): RecyclerItemDecoration {
        // Dimensions are read in pixels and truncated to Int.
        val topPaddingCard = resources.getDimension(R.dimen.dashboard_item_top_padding).toInt()
        val startPadding = resources.getDimension(R.dimen.dashboard_item_start_padding).toInt()

        return RecyclerItemDecoration(
            topMargin = topPaddingCard,
            startMargin = startPadding
        )
    }

    private fun handleAddDevicesMessage(shouldShow: Boolean) = binding.apply {
        noDevicesText.setVisibilityOnMotionLayout(shouldShow)

        // Disabling the collapse transition while the message is showing keeps the header from
        // collapsing over an empty list.
        root.getTransition(R.id.collapse).isEnabled = !shouldShow
    }

    /**
     * Toggles the same collapse transition as handleAddDevicesMessage, and keeps it disabled while
     * the device list is empty.
     */
    private fun setNoDevicesAssociatedWithGroupMessageVisibility(shouldShow: Boolean) = binding.apply {
        noDevicesAssociatedWithGroupText.setVisibilityOnMotionLayout(shouldShow)

        // For example, with shouldShow false and an empty device list the transition stays
        // disabled; with devices present it is enabled again.
        root.getTransition(R.id.collapse).isEnabled = !shouldShow && viewModel.getDevicesList().isNotEmpty()
    }

    private fun showDialogError(
        @StringRes titleRes: Int,
        @StringRes errorRes: Int
    ) {
        // Uses this fragment as the listener, so the positive button routes back to
        // messageDialogListenerOnPositiveButtonClicked.
        val dialog = MessageDialog.newInstance(
            title = titleRes,
            message = errorRes,
            listener = this
        )

        showDialogFragment(dialog, "MessageDialog", true)
    }

    private fun showIgnoreBypassDialog(ignoreBypassInfo: IgnoreBypassInfo) {
        showDialogFragment(
            dialog = IgnoreBypassDialog.newInstance(ignoreBypassInfo, this),
            tag = "IgnoreBypassDialog",
            singleTop = true
        )
    }

    private fun showBookmarkNameDialog(id: Int, name: String) {
        // Playback stops before a dialog covers the list; the delete, mosaic, sync and playback
        // paths do the same.
        viewModel.stopPlayingChannel()

        val inputListener = object : EditTextDialog.SubmitInputListener {
            // The dialog returns the id that was given to newInstance; a null id ends without a
            // rename.
            override fun onInputSubmitted(text: String, id: Int?) {
                id?.let {
                    viewModel.renameBookmark(it, text)
                }
            }
        }
        // Input is checked with the bookmark-name validator.
        val textArgs = TextInputArgs(
            inputValidatorType = TextInputType.BOOKMARK_NAME,
            hint = getString(R.string.name)
        )
        val dialog = EditTextDialog.newInstance(
            title = R.string.bookmark_name_title,
            input = name,
            id = id,
            textInputArgs = textArgs,
            listener = inputListener
        )

        showDialogFragment(
            dialog = dialog,
            tag = "EditTextDialog",
            singleTop = true
        )
    }

    /**
     * The id and type stored in the dialog come back to onDeleteItemConfirmed, which picks the
     * delete call by type.
     */
    private fun showConfirmDeleteDialog(id: Int, itemType: HomeItemType) {
        viewModel.stopPlayingChannel()

        val dialog = ConfirmDeleteDialog.newInstance(id = id, listener = this, itemType = itemType)

        showDialogFragment(
            dialog = dialog,
            tag = "DeleteDialog",
            singleTop = true
        )
    }

    /**
     * Each goTo method opens its screen keyed only by the alarm's MAC address.
     */
    private fun goToAlarmProblems(macAddress: String) {
        val intent = Intent(context, AlarmProblemsActivity::class.java)
        intent.putExtra("MAC_ADDRESS", macAddress)
        startActivity(intent)
    }

    private fun goToSectors(macAddress: String) {
        val intent = Intent(context, SectorsActivity::class.java)
        intent.putExtra("MAC_ADDRESS", macAddress)
        startActivity(intent)
    }

    private fun goToPartitions(macAddress: String) {
        val intent = Intent(context, PartitionsActivity::class.java)
        intent.putExtra("MAC_ADDRESS", macAddress)
        startActivity(intent)
    }

    private fun goToPgms(macAddress: String) {
        val intent = Intent(context, PgmsActivity::class.java)
        intent.putExtra("MAC_ADDRESS", macAddress)
        startActivity(intent)
    }

    private fun checkIfNeedToShowReview() {
        // The prompt appears only from the 20th counted launch onward and only if it has not been
        // requested yet.
        if (PreferencesHelper.launchCounter > 19 && !PreferencesHelper.reviewAlreadyRequested) {
            val manager = ReviewManagerFactory.create(requireContext())

            val request = manager.requestReviewFlow()
            // If requesting the flow fails, the preferences stay unchanged, so the check runs
            // again the next time onCreate runs.
            request.addOnCompleteListener {
                if (it.isSuccessful) {
                    val generatedReviewInfo = it.result
                    manager.launchReviewFlow(requireActivity(), generatedReviewInfo)
                        .addOnCompleteListener {
                            // Both values are reset once the flow completes, whether or not the
                            // user left a review.
                            PreferencesHelper.launchCounter = 0
                            PreferencesHelper.reviewAlreadyRequested = true
                        }
                }
            }
        }
    }

    private fun checkIfUpdateIsAvailable() {
        // The flag is cleared before querying, so this instance queries at most once.
        if (shouldCheckForAvailableUpdate) {
            shouldCheckForAvailableUpdate = false
            val appUpdateManager =
                AppUpdateManagerFactory.create(requireContext())

            val appUpdateInfoTask = appUpdateManager.appUpdateInfo

            appUpdateInfoTask.addOnSuccessListener { }
        }
    }

    /**
     * A listener callback; it refreshes group data and chips the same way as an edit result does.
     */
    override fun updateGroups() {
        updatedGroupsAndFilters()
    }

    // HomeListener.AlarmCardListener

    override fun onActivationPressed(macAddress: String, operation: AlarmOperation) {
        // Alarm card actions are forwarded to the view model unchanged; progress and errors come
        // back through the observers.
        viewModel.onActivationPressed(macAddress, operation)
    }

    override fun onPgmPressed(macAddress: String, pgmIndex: Int, command: Boolean) {
        viewModel.onPgmPressed(macAddress, pgmIndex, command)
    }

    override fun onPanicPressed(macAddress: String, operation: AlarmOperation) {
        viewModel.onPanicPressed(macAddress, operation)
    }

    override fun onReconnectionPressed(macAddress: String) {
        viewModel.onReconnectionPressed(macAddress)
    }

    override fun onSyncNamesPressed(macAddress: String) {
        viewModel.onSyncNamesPressed(macAddress)
    }

    override fun onProblemsListPressed(macAddress: String) {
        goToAlarmProblems(macAddress)
    }

    /**
     * The item type is passed through so the confirm step can tell an alarm from an eletricfier.
     */
    override fun onDeleteAlarmPressed(alarmId: Int, type: HomeItemType) {
        showConfirmDeleteDialog(alarmId, type)
    }

    /**
     * Device info is keyed by the numeric id, while the alarm screens below use the MAC address.
     */
    override fun onClickAlarmDeviceInformation(id: Int) {
        val alarmIntent = Intent(requireContext(), AlarmDeviceInfoActivity::class.java)
        alarmIntent.putExtra("ALARM_ID", id)
        startActivity(alarmIntent)
    }

    override fun onEditAlarmPressed(macAddress: String) {
        // When no model matches the MAC address, nothing opens.
        viewModel.getAlarmDeviceModelByMac(macAddress)?.let { model ->
            val alarmIntent = Intent(requireContext(), AddAlarmActivity::class.java)
            alarmIntent.putExtra("ALARM_DEVICE_MODEL", model)
            alarmIntent.putExtra("EDIT_DEVICE", true)
            // Launched through groupActivityResultCb, so a successful save refreshes groups and
            // chips.
            groupActivityResultCb.launch(alarmIntent)
        }
    }

    /**
     * The label and the sectors button open the same screen.
     */
    override fun onAlarmLabelPressed(macAddress: String) {
        goToSectors(macAddress)
    }

    override fun onSectorsButtonPressed(macAddress: String) {
        goToSectors(macAddress)
    }

    override fun onPartitionsButtonPressed(macAddress: String) {
        goToPartitions(macAddress)
    }

    override fun onMorePgmsButtonPressed(macAddress: String) {
        goToPgms(macAddress)
    }

    override fun onPgmCardExpanded(id: Int, isExpanded: Boolean) {
        // The adapter keeps the PGM expansion state per id.
        devicesAdapter?.expandPgm(id, isExpanded)
    }

    override fun onDetachGroupFromAlarmPressed(alarmDeviceId: Int) {
        // The device type travels with the dialog so that onDetachGroupConfirmed knows which kind
        // of device to detach.
        showDialogFragment(
            dialog = ConfirmDetachGroupDialog.newInstance(
                id = alarmDeviceId,
                itemType = DeviceType.ALARM_DEVICE,
                listener = this
            ),
            tag = "DetachGroupDialog",
            singleTop = true
        )
    }

    override fun onAddGroupToAlarmPressed(alarmDeviceId: Int) {
        showDialogFragment(
            dialog = SelectGroupDialog.newInstance(this).apply {
                // The DevicePair reaches the dialog through its arguments under DEVICE_PAIR.
                arguments = bundleOf("DEVICE_PAIR" to DevicePair(alarmDeviceId, DeviceType.ALARM_DEVICE))
            },
            tag = "SelectGroupDialog",
            singleTop = true
        )
    }

    override fun onEditPgmPressed(pgm: Pgm, macAddress: String) {
        val inputListener = object : EditTextDialog.SubmitInputListener {
            override fun onInputSubmitted(text: String, id: Int?) {
                id?.let {
                    viewModel.updatePgmName(it, text, macAddress)
                }
            }
        }
        // The hint shows the PGM's name, the field starts with its friendlyName or empty, and
        // pgm.index comes back as the id, while macAddress is captured by the listener.
        val textArgs = TextInputArgs(hint = pgm.name)
        val dialog = EditTextDialog.newInstance(
            title = R.string.rename_control,
            input = pgm.friendlyName.orEmpty(),
            id = pgm.index,
            textInputArgs = textArgs,
            listener = inputListener
        )

        showDialogFragment(
            dialog = dialog,
            tag = "EditTextDialog",
            singleTop = true
        )
    }

    // HomeListener.VideoCardListener

    override fun onThumbnailSelected(
        channels: List<ChannelPair>,
        bookmarkId: Int?,
        isFromBookmarkPlayAll: Boolean
    ) {
        viewModel.stopPlayingChannel()

        // Holds the bookmark's channel count, or null when there is no bookmark id or no bookmark
        // matches it.
        val isSingleChannel = bookmarkId?.let {
            BookmarkManager.getBookmarkById(it)?.channels?.size
        }
        val intent = Intent(requireContext(), PlaybackActivity::class.java).apply {
            putParcelableArrayListExtra("SELECTED_CHANNELS", ArrayList(channels))
            // Single view depends only on how many channels were selected.
            putExtra("IS_SINGLE_VIEW", channels.size == 1)

            // For example, bookmark 5 with three channels and not play-all sends no BOOKMARK_ID;
            // the same bookmark with one channel, or any play-all, sends it.
            if (isSingleChannel == 1 || isFromBookmarkPlayAll) {
                putExtra("BOOKMARK_ID", bookmarkId)
            }
        }

        // The result is handled by handleUpdatedChannelsResult and handleBookmarkResult.
        playbackActivityResultCb.launch(intent)
    }

    override fun onSyncSnapshotsButtonPressed(deviceId: Int) {
        viewModel.stopPlayingChannel()
        viewModel.onSyncSnapshots(deviceId)
    }

    override fun onEditVideoPressed(deviceId: String) {
        // When no device or model matches the id, nothing opens.
        VideoManager.getVideoDeviceByDeviceId(deviceId)?.getVideoDeviceModel?.let {
            val videoIntent = Intent(requireContext(), AddVideoActivity::class.java)
            videoIntent.putExtra("VIDEO_DEVICE_MODEL", it)
            videoIntent.putExtra("EDIT_DEVICE", true)
            groupActivityResultCb.launch(videoIntent)
        }
    }

    override fun onPlayThumbnail(
        playingChannel: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>,
        isFromBookmark: Boolean
    ) {
        // Records which channel is playing, and whether it came from a bookmark card.
        viewModel.updatePlayingChannel(playingChannel)
        viewModel.isFromBookmark = isFromBookmark
    }

    override fun onStopThumbnail(deviceGuid: String?) {
        // With a device guid only that device stops; without one, the playing channel is cleared.
        if (deviceGuid != null) {
            viewModel.stopPlayingChannel(deviceGuid)
        } else {
            viewModel.updatePlayingChannel(null)
        }
    }

    override fun onClickVideoDeviceInformation(deviceId: String) {
        val videoIntent = Intent(requireContext(), VideoDeviceInfoActivity::class.java)
        videoIntent.putExtra("VIDEO_DEVICE_ID", deviceId)
        startActivity(videoIntent)
    }

    override fun onClickEditMosaic(deviceId: String, cardPosition: Int) {
        viewModel.stopPlayingChannel()

        // An unknown device id closes nothing and opens nothing.
        val device = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return
        val channels = device.getChannels
        val capabilities = PreferencesHelper.getOrCreateChannels(device.getId)
        // Channels without an id are dropped. Visibility comes from the saved entry with the same
        // channelIndex, and a channel with no saved entry is hidden. For example, index 2 saved as
        // visible is shown, while index 3 with no entry is not.
        val itemList = channels.mapNotNull {
            it.id?.let { guid ->
                EditMosaicChannelItem(
                    deviceId = deviceId,
                    channelId = guid,
                    channelIndex = it.index,
                    channelName = it.name,
                    isVisible = capabilities.find { c -> c.channelIndex == it.index }?.isVisible == true
                )
            }
        }
        showDialogFragment(
            EditMosaicDialog.newInstance(itemList, cardPosition, this), "EditMosaicDialog", false
        )
    }

    override fun onDeleteVideoPressed(deviceId: Int, type: HomeItemType) {
        showConfirmDeleteDialog(deviceId, type)
    }

    override fun onRenameBookmarkPressed(id: Int, name: String) {
        showBookmarkNameDialog(id, name)
    }

    override fun onDetachGroupFromVideoPressed(videoDeviceId: Int) {
        showDialogFragment(
            dialog = ConfirmDetachGroupDialog.newInstance(
                id = videoDeviceId,
                itemType = DeviceType.VIDEO_DEVICE,
                listener = this
            ),
            tag = "DetachGroupDialog",
            singleTop = true
        )
    }

    override fun onAddGroupToVideoPressed(videoDeviceId: Int) {
        showDialogFragment(
            dialog = SelectGroupDialog.newInstance(this).apply {
                arguments = bundleOf("DEVICE_PAIR" to DevicePair(videoDeviceId, DeviceType.VIDEO_DEVICE))
            },
            tag = "SelectGroupDialog",
            singleTop = true
        )
    }

    override fun onClickSettings(deviceId: String) {
        val settingsIntent = Intent(requireContext(), VideoSettingsActivity::class.java)
        settingsIntent.putExtra("VIDEO_DEVICE_ID", deviceId)
        startActivity(settingsIntent)
    }

    override fun onDetectMultiboxPressed(deviceId: String) {
        viewModel.onDetectMultiboxPressed(deviceId)
    }

    override fun onAlarmOutputsHeaderPressed(deviceId: String) {
        val intent = Intent(requireContext(), AlarmOutputsActivity::class.java)
        intent.putExtra("VIDEO_DEVICE_ID", deviceId)
        startActivity(intent)
    }

    // ----- MessageDialogListener implementation -----

    override fun messageDialogListenerOnPositiveButtonClicked() {

    }

    // HomeListener.FilterListener

    override fun onChipPressed(position: Int, isChecked: Boolean) {
        // The chip selection state lives in FilterAdapter.
        filterAdapter?.onChipPressed(position, isChecked)
    }

    override fun onNewFilterSet(filter: FilterItem) {
        // Applies the filter, then scrolls up before re-checking whether the group shows anything.
        devicesAdapter?.onNewFilterSelected(filter)
        scrollTopAndShowLogo()

        // For example, a group filter with no visible devices shows the empty-group message, while
        // the all filter never does.
        val hasGroupCreated = devicesAdapter?.hasVisibleItems() != false
        val isAllFilter = filter is FilterItem.AllFilterItem
        val shouldDisplayMessage = !hasGroupCreated && !isAllFilter
        setNoDevicesAssociatedWithGroupMessageVisibility(shouldDisplayMessage)
    }

    /**
     * Posted so that it runs after the list has been laid out with the new filter, letting the
     * position check see the filtered items.
     */
    private fun scrollTopAndShowLogo() = binding.root.post {
        val isAtListTop: () -> Boolean = {
            getLayoutManager?.findFirstCompletelyVisibleItemPosition() == 0
        }
        // setOnScrollListener holds a single listener, so clearing it drops any listener left by
        // an earlier call.
        binding.recyclerView.setOnScrollListener(null)

        // Already at the top, the header expands right away and no listener is installed.
        if (isAtListTop()) {
            binding.root.transitionToState(R.id.expanded)
            return@post
        }

        // Expands the header once the list has scrolled back to the top
        val scrollListener = object : RecyclerView.OnScrollListener() {
            // The listener stays in place until the next call, so any later scroll that reaches
            // the top also expands the header.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (isAtListTop()) {
                    binding.root.transitionToState(R.id.expanded)
                }
            }
        }
        binding.recyclerView.setOnScrollListener(scrollListener)
        binding.recyclerView.quickScrollToPosition()
    }

    // ----- IgnoreBypassListener implementations -----
    override fun onSectorsIgnored(
        macAddress: String,
        sectorsToBypass: List<Sector>,
        operation: AlarmOperation,
        partitionIndex: Int?
    ) {
        // Forwards the MAC address, the sectors and the operation to the view model.
        viewModel.onSectorsIgnored(macAddress, sectorsToBypass, operation)
    }

    override fun onSectorsNotIgnored(macAddress: String, operation: AlarmOperation, partitionIndex: Int?) {
        viewModel.onSectorsNotIgnored(macAddress, operation)
    }

    // ----- DeleteListener implementations -----

    override fun onDeleteItemConfirmed(id: Int?, type: HomeItemType?) {
        // A dialog that returns no id or no type does nothing.
        if (id == null || type == null) return
        when (type) {
            HomeItemType.ALARM_DEVICE -> viewModel.deleteAlarmDevice(id, type)
            // Eletricfier devices use the same delete call as alarms, told apart by the type.
            HomeItemType.ELETRICFIER_DEVICE -> viewModel.deleteAlarmDevice(id, type)
            HomeItemType.BOOKMARK -> viewModel.deleteBookmark(id)
            HomeItemType.VIDEO_DEVICE -> viewModel.deleteVideoDevice(id)
            else -> Unit
        }
    }

    // DetachListener implementation

    override fun onDetachGroupConfirmed(deviceId: Int, type: DeviceType) {
        // The device type chosen when the dialog opened picks the kind of device to detach.
        viewModel.detachGroupFromDevice(deviceId, type)
    }

    // Edit Mosaic listener

    override fun onSaveMosaic(channels: List<EditMosaicChannelItem>, cardPosition: Int) {
        // Only the card at cardPosition is rebound.
        devicesAdapter?.notifyItemChanged(cardPosition)
    }

    companion object : FragmentFactory {
        const val TAG = "DashboardFragment"

        /**
         * Returns a new fragment with no arguments.
         */
        override fun newInstance(): Fragment {
            return HomeFragment()
        }
    }
}
