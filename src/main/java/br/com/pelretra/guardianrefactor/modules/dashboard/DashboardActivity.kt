/*
 * Hosts the dashboard: a ViewPager2 with three fragment pages, driven by a bottom navigation bar
 * whose fourth entry opens an "add" bottom sheet instead of a page. In onCreate, intent extras are
 * copied into a shared ViewModel before the pages are built, so the starting page and the
 * fragments can read those flags. Device-adding screens are launched for a result; an OK result,
 * or a callback from the group dialog, makes the ViewModel refresh the groups. The ViewModel's
 * loading LiveData shows and hides the loading dialog.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.activity.result.contract.ActivityResultContracts
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityDashboardBinding
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.AddAssociationRuleActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.addBottomSheet.BottomSheetDashboardAdd
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventsFragment
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeFragment
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.menu.MenuFragment
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.ReadQrCodeActivity
import br.com.pelretra.guardianrefactor.modules.foundDevices.FoundDevicesActivity
import br.com.pelretra.guardianrefactor.modules.group.GroupFullScreenDialog
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory
import br.com.pelretra.guardianrefactor.utils.models.GenericRecyclerViewMenuItem
import br.com.pelretra.guardianrefactor.utils.view.customBottomNavigationView.BottomNavigationItem

class DashboardActivity : BaseActivity(), GroupFullScreenDialog.GroupDialogListener {

    /**
     * page is the ViewPager index for each bar entry. ADD has -1 because it opens a bottom sheet
     * and never selects a page.
     */
    enum class DashboardNavBottomItems(val page: Int) {
        HOME(0), EVENTS(1), ADD(-1), MENU(2)
    }

    private lateinit var binding: ActivityDashboardBinding
    private lateinit var sharedViewModel: SharedDashboardViewModel

    // region ACTIVITY RESULT

    private val registerActivityResultCb = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Refresh the groups after a successful result
            sharedViewModel.updateGroups()
        }
    }

    // endregion

    // region OVERRIDES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // ViewModelProvider(this) hands back the same ViewModel after a configuration change, so
        // these flags are rewritten from the current intent each time. Example:
        // IS_FROM_NOTIFICATION true with GO_TO_EVENTS absent gives shouldGoToEvents true.
        sharedViewModel = ViewModelProvider(this).get(SharedDashboardViewModel::class.java).apply {
            // Opening from a notification also leads to the events page
            isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false)
            shouldGoToEvents = intent.getBooleanExtra("GO_TO_EVENTS", false) || isFromNotification
            shouldLoadResources = intent.getBooleanExtra("SHOULD_LOAD_RESOURCES", false)
        }

        // The order matters. setupFragments reads shouldGoToEvents from the ViewModel set just
        // above. It also calls updateVpItem with shouldUpdateBottom true, which needs the bar
        // items set up first.
        setupBottomView()
        setupFragments()
        registerObservers()

        setShouldCheckInternetConnection(true, binding.bottomNav)
        askNotificationPermission()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // From any page other than home, back returns to home and moves the bar's selection with
        // it. Only on home does back leave the activity.
        if (binding.viewPager.currentItem != DashboardNavBottomItems.HOME.page) {
            updateVpItem(DashboardNavBottomItems.HOME.page, true)
        } else super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the new extras. The ViewModel receives only
        // non-null intents.
        setIntent(intent)
        intent?.let { sharedViewModel.onNewIntent(it) }
    }

    // endregion

    // region METHODS

    private fun setupBottomView() {
        // The list order sets the bar positions: home, events, add, menu. The page lambdas leave
        // shouldUpdateBottom false, so the bar's selection is not set from here.
        binding.bottomNav.setItems(
            arrayListOf(
                BottomNavigationItem(R.drawable.ic_dashboard_nav_home,
                    R.drawable.ic_dashboard_nav_home_selected, R.string.nav_item_home
                ) { updateVpItem(DashboardNavBottomItems.HOME.page) },
                BottomNavigationItem(R.drawable.ic_dashboard_nav_events,
                    R.drawable.ic_dashboard_nav_events_selected,
                    R.string.nav_item_events) {
                    updateVpItem(DashboardNavBottomItems.EVENTS.page)
                },
                BottomNavigationItem(R.drawable.ic_dashboard_nav_add,
                    R.drawable.ic_dashboard_nav_add_selected, R.string.add, false
                ) { showAddBottomSheet() },
                BottomNavigationItem(R.drawable.ic_dashboard_nav_menu,
                    R.drawable.ic_dashboard_nav_menu_selected, R.string.nav_item_menu) {
                    updateVpItem(DashboardNavBottomItems.MENU.page)
                }
            )
        )
    }

    private fun setupFragments() {
        // Opening from a notification or with GO_TO_EVENTS starts on page 1. Otherwise the pager
        // starts on page 0.
        val startingPage =
            (if (sharedViewModel.shouldGoToEvents) DashboardNavBottomItems.EVENTS
            else DashboardNavBottomItems.HOME).page

        // The list order must match the page values in DashboardNavBottomItems: home 0, events 1,
        // menu 2.
        val fragmentFactories = mutableListOf<FragmentFactory>(
            HomeFragment.Companion, EventsFragment.Companion, MenuFragment.Companion
        )

        binding.viewPager.let {
            it.adapter = DashboardPagerAdapter(this, fragmentFactories)
            // With three pages, a limit of 2 keeps every page alive from any position. Turning off
            // user input stops swiping, so only the bar and back can change the page.
            it.offscreenPageLimit = 2
            it.isUserInputEnabled = false
            updateVpItem(startingPage, true)
        }
    }

    private fun updateVpItem(newPage: Int, shouldUpdateBottom: Boolean = false) {
        // setCurrentItem(int) scrolls smoothly to the new page.
        binding.viewPager.setCurrentItem(newPage)

        if (shouldUpdateBottom) binding.bottomNav.updateSelectedPosition(newPage)
    }

    private fun registerObservers() {
        // The observer is tied to this activity's lifecycle, so it stops when the activity is
        // destroyed.
        sharedViewModel.loadingLiveData.observe(this) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }
    }

    private fun showAddBottomSheet() {
        // The entries appear in this order. Each lambda runs the matching handler below.
        BottomSheetDashboardAdd.newInstance(
            R.string.add,
            arrayListOf(
                GenericRecyclerViewMenuItem(
                    R.drawable.ic_new_rule, R.string.association_rule
                ) { newRuleClickListener() },
                GenericRecyclerViewMenuItem(
                    R.drawable.ic_new_group_bottom_add, R.string.group
                ) { newGroupClickListener() },
                GenericRecyclerViewMenuItem(
                    R.drawable.ic_new_video, R.string.video_device
                ) { newVideoDeviceClickListener() },
                GenericRecyclerViewMenuItem(
                    R.drawable.ic_new_alarm, R.string.alarm_central
                ) { newAlarmDeviceClickListener() },
                GenericRecyclerViewMenuItem(
                    R.drawable.ic_new_eletricfier, R.string.eletricfier
                ) { newEletricfierDeviceClickListener() },
                GenericRecyclerViewMenuItem(
                    R.drawable.ic_init_device, R.string.video_device_init
                ) { initDeviceClickListener() })
        ).run { showDialogFragment(this, "BottomSheetDashboardAdd") }
    }

    /**
     * This screen is started without the result launcher, so coming back from it does not refresh
     * the groups.
     */
    private fun newRuleClickListener() {
        val intent = Intent(this, AddAssociationRuleActivity::class.java).apply {
            putExtra("ORIGIN", "DashboardActivity")
        }
        FirebaseAnalyticsHelper.sendDashboardFabOptionEvent("rule_association")
        startActivity(intent)
    }

    /**
     * Group creation is capped at 10 groups, counted through GroupManager. With 9 groups the
     * dialog opens; with 10 only the toast is shown.
     */
    private fun newGroupClickListener() {
        // if user has reach the max number of allowed groups, don't allow to create a new one
        if (GroupManager.getGroupsSize() >= 10) {
            showToast(getString(R.string.max_number_of_allowed_groups_reached))
            return
        }

        FirebaseAnalyticsHelper.sendDashboardFabOptionEvent("group")
        // Passing this as the listener is what routes the dialog's updates to onGroupUpdate.
        GroupFullScreenDialog.newInstance(listener = this).run {
            showDialogFragment(this, "GROUP_DIALOG")
        }
    }

    private fun newAlarmDeviceClickListener() {
        // if user has reached the max number of allowed devices, don't allow to insert a new one
        if (sharedViewModel.isDeviceLimitReached()) {
            showToast(getString(R.string.max_number_of_allowed_devices_reached))
            return
        }

        // SEARCH_TYPE carries the enum ordinal. Reordering DeviceType changes the number the
        // receiving screen reads.
        val intent = Intent(this, FoundDevicesActivity::class.java).apply {
            putExtra("SEARCH_TYPE", DeviceType.ALARM_DEVICE.ordinal)
        }
        FirebaseAnalyticsHelper.sendDashboardFabOptionEvent("alarm_device")
        // This goes through the result launcher, so an OK result refreshes the groups.
        registerActivityResultCb.launch(intent)
    }

    private fun newVideoDeviceClickListener() {
        // if user has reached the max number of allowed devices, don't allow to insert a new one
        if (sharedViewModel.isDeviceLimitReached()) {
            showToast(getString(R.string.max_number_of_allowed_devices_reached))
            return
        }

        // This is the same flow as the alarm handler, with the video search type.
        val intent = Intent(this, FoundDevicesActivity::class.java).apply {
            putExtra("SEARCH_TYPE", DeviceType.VIDEO_DEVICE.ordinal)
        }
        FirebaseAnalyticsHelper.sendDashboardFabOptionEvent("video_device")
        registerActivityResultCb.launch(intent)
    }

    private fun newEletricfierDeviceClickListener() {
        // if user has reached the max number of allowed devices, don't allow to insert a new one
        if (sharedViewModel.isDeviceLimitReached()) {
            showToast(getString(R.string.max_number_of_allowed_devices_reached))
            return
        }

        // This is the same flow as the alarm handler, with the eletricfier search type.
        val intent = Intent(this, FoundDevicesActivity::class.java).apply {
            putExtra("SEARCH_TYPE", DeviceType.ELETRICFIER_DEVICE.ordinal)
        }
        FirebaseAnalyticsHelper.sendDashboardFabOptionEvent("eletricfier_device")
        registerActivityResultCb.launch(intent)
    }

    private fun initDeviceClickListener() {
        // The QR code screen is started without a result, so returning from it refreshes nothing.
        val intent = Intent(this, ReadQrCodeActivity::class.java)
        startActivity(intent)
    }

    /**
     * groupId is not used; every group is reloaded through the ViewModel.
     */
    override fun onGroupUpdate(groupId: Int) {
        sharedViewModel.updateGroups()
    }

    // endregion
}
