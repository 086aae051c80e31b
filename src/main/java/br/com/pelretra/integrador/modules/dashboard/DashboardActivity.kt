/*
 * Runs the dashboard screen: a sliding side menu, a collapsing app bar and one content fragment at
 * a time, all driven by LiveData from DashboardViewModel. Taps from the menu, the places list, the
 * FAB and the snackbar go either to the view model or to whichever fragment last registered as a
 * listener. The state the view model emits then swaps fragments, highlights menu entries, sets the
 * title and header image, and shows or hides the snackbar and loading dialog. The views must exist
 * before the observers are registered, because every observer looks them up by id. EventBus events
 * trigger the restart after a language change and the return from settings.
 */
package br.com.pelretra.integrador.modules.dashboard

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.about.AboutFragment
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.modules.devices.DevicesFragment
import br.com.pelretra.integrador.modules.manageplace.ManagePlaceFragment
import br.com.pelretra.integrador.modules.place.PlaceFragment
import br.com.pelretra.integrador.modules.profile.ProfileFragment
import br.com.pelretra.integrador.modules.settings.SettingsActivity
import br.com.pelretra.integrador.modules.updatePassword.UpdatePasswordFragment
import br.com.pelretra.integrador.utils.behaviors.DisableableAppBarLayoutBehavior
import br.com.pelretra.integrador.utils.custom_views.MyPlacesList
import br.com.pelretra.integrador.utils.custom_views.MyPlacesListListener
import br.com.pelretra.integrador.utils.dialogs.AgreementPermissionDialog
import br.com.pelretra.integrador.utils.enums.DashboardFragment
import br.com.pelretra.integrador.utils.events.LanguageChanged
import br.com.pelretra.integrador.utils.events.MessageEvent
import br.com.pelretra.integrador.utils.listeneres.CollapseEnabledListener
import br.com.pelretra.integrador.utils.listeneres.DashboardControlsVisibilityListener
import br.com.pelretra.integrador.utils.listeneres.DevicesListener
import br.com.pelretra.integrador.utils.listeneres.FabClickListener
import br.com.pelretra.integrador.utils.listeneres.PlaceChangedListener
import br.com.pelretra.integrador.utils.listeneres.SnackbarActionListener

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder

import io.reactivex.disposables.Disposable

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the listener interfaces so the fragments it creates can call back into it for
 * collapsing, FAB and snackbar visibility, and device updates, and so the side menu's places list
 * can report clicks.
 */
class DashboardActivity : BaseActivity(), MyPlacesListListener, CollapseEnabledListener,
    DashboardControlsVisibilityListener, DevicesListener {

    /**
     * Created in onCreate and bound to this activity; used only for the storage permission
     * request.
     */
    private var rxPermissions: RxPermissions? = null
    /**
     * Obtained through ViewModelProviders so it outlives configuration changes; it stays null
     * until onCreate runs.
     */
    var viewModel: DashboardViewModel? = null
    /**
     * Latest list from placesLiveData. It is still empty when setupSlidingNavigation hands it to
     * MyPlacesList, because the observers are registered afterwards.
     */
    var places = arrayListOf<Place>()
    /**
     * Last place emitted by selectedPlaceLiveData; onAttachFragment reads it to resend the place
     * when a DevicesFragment attaches.
     */
    private var place: Place? = null
    /**
     * Fragment most recently put into fragmentContainer by the activeFragmentLiveData observer.
     */
    private var selectedFragment: Fragment? = null
    var slidingRootNav: SlidingRootNav? = null

    // Snackbar
    private var snackbar: Snackbar? = null
    /**
     * Receives the snackbar's action tap. Only the PLACE branch assigns it, and the other branches
     * leave the previous value in place.
     */
    private var snackbarActionListener: SnackbarActionListener? = null

    /**
     * Target of FAB taps; assigned by the PLACE and MANAGE_PLACES branches, and a null value makes
     * a tap do nothing.
     */
    private var fabClickListener: FabClickListener? = null
    /**
     * Subscription to the storage permission request. It is disposed as soon as a result arrives
     * and again in onDestroy.
     */
    private var permissionsDisposable: Disposable? = null
    private var agreementPermissionDialog: AgreementPermissionDialog? = null

    /**
     * Receives selected-place changes; assigned only to the PlaceFragment created in the PLACE
     * branch.
     */
    private var placeChangedListener: PlaceChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before setupView, since everything after it looks views up
        // with findViewById.
        setContentView(R.layout.activity_dashboard)
        rxPermissions = RxPermissions(this)

        // Builds the toolbar, the injected side menu and the FAB. It runs before registerObservers
        // because the observers look up menu views that only exist after the menu layout is
        // injected.
        setupView()

        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        registerObservers()
        // Observers are already registered here, so values the view model sets while handling the
        // extras reach the UI once the activity starts.
        viewModel?.onCreate(intent.extras, this)

        // The subscriber disposes its own subscription on the first result, whether or not the
        // permission was granted.
        permissionsDisposable = rxPermissions?.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ?.subscribe {
                permissionsDisposable?.dispose()
            }

        // Registered for the @Subscribe handler onMessageEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this)

        // The savedInstanceState check limits the dialog to a fresh launch and keeps it from
        // reappearing after rotation. updateActivityLanguage sets the flag just before restarting.
        if (savedInstanceState == null && intent.getBooleanExtra("languageChangedMessage", false)) {
            val message = getString(R.string.change_language_dialog)
            showMessageDialog(message, getString(R.string.attention))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Replaces the stored intent so later reads of intent, such as the restart in
        // updateActivityLanguage, use the newest extras.
        setIntent(intent)
        viewModel?.onNewIntent(intent?.extras, this)
    }

    override fun onResume() {
        super.onResume()

        // removeStickyEvent returns the removed event or null. Consuming it means the restart
        // happens once, and viewModel.onResume is skipped for the instance that is about to
        // finish.
        if (EventBus.getDefault().removeStickyEvent(LanguageChanged::class.java) != null) {
            updateActivityLanguage()
        } else {
            viewModel?.onResume(this)
        }
    }

    override fun onDestroy() {
        // Unsubscribes from EventBus and the permission request before the view model is told to
        // clean up.
        EventBus.getDefault().unregister(this)
        permissionsDisposable?.dispose()
        viewModel?.onDestroy()
        super.onDestroy()
    }

    override fun setTitle(titleId: Int) {
        // The title goes on the collapsing toolbar rather than the action bar, so it collapses and
        // expands with the app bar.
        val collapsingToolbarLayout = findViewById<View>(R.id.collapsingToolbar) as CollapsingToolbarLayout
        collapsingToolbarLayout.title = getString(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        // Same as the resource-id overload; setupViewForPlace uses this one with the place name.
        val collapsingToolbarLayout = findViewById<View>(R.id.collapsingToolbar) as CollapsingToolbarLayout
        collapsingToolbarLayout.title = title
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // Copied to a local val so the smart cast to non-null holds for the call below.
        val place = this.place

        // When a DevicesFragment attaches while a place is selected, the current place is sent
        // again to placeChangedListener.
        if (fragment is DevicesFragment && place != null) {
            placeChangedListener?.onPlaceChanged(place)
        }
    }

    override fun onBackPressed() {
        val menuEntry = viewModel?.selectedMenuEntryLiveData?.value
        // On any menu entry other than PLACE, back is handed to the view model. With PLACE or no
        // entry yet, the default back handling runs, which normally closes the activity.
        if (menuEntry != null && menuEntry != DashboardFragment.PLACE.position) {
            viewModel?.onBackPressed(this)
        } else {
            super.onBackPressed()
        }
    }

    // <editor-fold desc="Private Methods">

    private fun setupView() {
        // The same toolbar also serves as the side menu's hamburger toggle in
        // setupSlidingNavigation.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        setupSlidingNavigation(findViewById(R.id.toolbar))

        findViewById<FloatingActionButton>(R.id.dashboardFab).setOnClickListener {
            // Forwards to whichever fragment last registered as fabClickListener.
            fabClickListener?.onFabClicked()
        }
    }

    private fun registerObservers() {
        viewModel?.selectedMenuEntryLiveData?.observe(this, Observer { integer ->
            integer?.let {
                // Every entry is reset first, so only the newly selected entry ends up
                // highlighted. An integer that matches no position leaves all entries
                // unhighlighted.
                clearSelectedMenuEntry()
                when {
                    it == DashboardFragment.PROFILE.position -> setProfileSelected()
                    it == DashboardFragment.PLACE.position -> setMyPlacesSelected()
                    it == DashboardFragment.MANAGE_PLACES.position -> setManagePlacesSelected()
                    it == DashboardFragment.UPDATE_PASSWORD.position -> setUpdatePasswordSelected()
                    it == DashboardFragment.SETTINGS.position -> setSettingsSelected()
                    it == DashboardFragment.ABOUT.position -> setAboutSelected()
                }
            }
        })

        viewModel?.placesLiveData?.observe(this, Observer { places ->
            places?.let {
                // Stored so it can be handed out later, and pushed straight into the side-menu
                // list.
                this.places = it
                findViewById<MyPlacesList>(R.id.myPlacesList)?.places = it
            }
        })

        viewModel?.selectedPlaceLiveData?.observe(this, Observer { place ->
            removeSnackbar()

            if (place != null) {
                // A non-null place selects the first row of the list; null clears the selection.
                findViewById<MyPlacesList>(R.id.myPlacesList)?.setSelectedPosition(0)
            } else {
                findViewById<MyPlacesList>(R.id.myPlacesList)?.clearSelection()
            }

            this.place = place
            // Title, header image and listener are updated only for a non-null place; a null place
            // keeps the last title and image.
            this.place?.let {
                setupViewForPlace(it)
                placeChangedListener?.onPlaceChanged(it)
            }
        })

        // Emits a pair of the target fragment and a flag. Each branch replaces fragmentContainer
        // and sets the collapse, FAB and snackbar state to match that screen.
        viewModel?.activeFragmentLiveData?.observe(this, Observer {
            it?.let {
                when (it.first) {
                    DashboardFragment.PROFILE -> {
                        val profileFragment = ProfileFragment()
                        selectedFragment = profileFragment
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainer, profileFragment)
                            .commit()
                        enableCollapse(false, false)
                        this.setFabVisible(false)
                        enableSnackbar(false)
                    }
                    DashboardFragment.PLACE -> {
                        // Only PlaceFragment gets the activity as its collapse,
                        // controls-visibility and devices listener, and it also becomes the FAB,
                        // snackbar-action and place-changed listener.
                        val placeFragment = PlaceFragment().apply {
                            collapseEnabledListener = this@DashboardActivity
                            dashboardControlsVisibilityListener = this@DashboardActivity
                            devicesListener = this@DashboardActivity
                        }
                        fabClickListener = placeFragment
                        snackbarActionListener = placeFragment
                        placeChangedListener = placeFragment
                        selectedFragment = placeFragment
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainer, placeFragment)
                            .commit()
                        enableCollapse(true, true)
                        setFabVisible(true)

                        // A true flag asks the new PlaceFragment to show its events fragment, then
                        // notifies it through the no-argument onPlaceChanged.
                        if (it.second) {
                            placeFragment.shouldShowEventsFragment = true
                            placeChangedListener?.onPlaceChanged()
                        }

                        enableSnackbar(true)
                    }
                    DashboardFragment.MANAGE_PLACES -> {
                        // ManagePlaceFragment reports list changes back through the activity's
                        // MyPlacesListListener methods.
                        val managePlaceFragment = ManagePlaceFragment().apply {
                            placesListListener = this@DashboardActivity
                            myPlacesListener = this@DashboardActivity
                        }
                        fabClickListener = managePlaceFragment
                        selectedFragment = managePlaceFragment
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainer, managePlaceFragment)
                            .commit()
                        enableCollapse(false, false)
                        setFabVisible(true)
                        enableSnackbar(false)
                    }
                    DashboardFragment.UPDATE_PASSWORD -> {
                        val updatePasswordFragment = UpdatePasswordFragment()
                        selectedFragment = updatePasswordFragment
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainer, updatePasswordFragment)
                            .commit()
                        enableCollapse(false, false)
                        setFabVisible(false)
                        enableSnackbar(false)
                    }
                    DashboardFragment.SETTINGS -> {
                        // Settings opens its own activity from the menu
                    }
                    DashboardFragment.ABOUT -> {
                        val aboutFragment = AboutFragment()
                        selectedFragment = aboutFragment
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainer, aboutFragment)
                            .commit()
                        enableCollapse(false, false)
                        setFabVisible(false)
                        enableSnackbar(false)
                    }
                }
            }
        })

        viewModel?.navigationMenuOpenLiveData?.observe(this, Observer {
            it?.let {
                // Both directions animate; null values are ignored.
                if (it) {
                    slidingRootNav?.openMenu(true)
                } else {
                    slidingRootNav?.closeMenu(true)
                }
            }
        })

        viewModel?.priorityAlertMessageLiveData?.observe(this, Observer<String> {
            // Nothing happens at all when shouldShowSnackBar() returns false.
            if (!shouldShowSnackBar()) {
                return@Observer
            }

            // A null message removes the snackbar entirely. Otherwise the existing one gets the
            // new text, or a new one is built, but it is not shown here; displaySnackbarLiveData
            // decides visibility.
            if (it == null) {
                removeSnackbar()
            } else {
                if (snackbar != null) {
                    snackbar?.setText(it)
                } else {
                    // LENGTH_INDEFINITE keeps it on screen until dismissed, and its action
                    // forwards to snackbarActionListener.
                    snackbar = Snackbar.make(
                        findViewById<CoordinatorLayout>(R.id.dashboardCoordinator), it, Snackbar.LENGTH_INDEFINITE
                    ).setAction(R.string.show) {
                        snackbarActionListener?.onSnackbarActionClicked()
                    }
                }
            }
        })

        viewModel?.displaySnackbarLiveData?.observe(this, Observer {
            if (!shouldShowSnackBar()) {
                return@Observer
            }

            // Only true shows it; false and null both dismiss. If no snackbar exists yet, nothing
            // happens.
            if (it == true) {
                snackbar?.show()
            } else {
                snackbar?.dismiss()
            }
        })

        viewModel?.loadingDialogLiveData?.observe(this, Observer {
            // Only true shows the dialog; false and null both dismiss it.
            if (it == true) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
    }

    private fun setupViewForPlace(place: Place) {
        setTitle(place.name)
        // A missing place type or type falls back to resource id 0.
        findViewById<ImageView>(R.id.placeTypeImageView).setImageResource(place.placeType?.type?.collapsingImageResource ?: 0)
    }

    private fun clearSelectedMenuEntry() {
        // Resets every entry to darkTextColor. The profile, my-places and manage-places icons lose
        // their tint, while the settings and about icons are tinted with the dark color.
        val primaryColor = ContextCompat.getColor(this, R.color.darkTextColor)
        findViewById<ImageView>(R.id.profileImageView)?.clearColorFilter()
        findViewById<TextView>(R.id.myAccountTextView)?.setTextColor(primaryColor)
        findViewById<TextView>(R.id.profileMarkTextView)?.setTextColor(primaryColor)
        findViewById<TextView>(R.id.profileTextView)?.setTextColor(primaryColor)
        findViewById<TextView>(R.id.updatePasswordMarkTextView)?.setTextColor(primaryColor)
        findViewById<TextView>(R.id.updatePasswordTextView)?.setTextColor(primaryColor)
        findViewById<ImageView>(R.id.myPlacesImageView)?.clearColorFilter()
        findViewById<TextView>(R.id.myPlacesTextView)?.setTextColor(primaryColor)
        findViewById<ImageView>(R.id.managePlacesImageView)?.clearColorFilter()
        findViewById<TextView>(R.id.managePlacesTextView)?.setTextColor(primaryColor)
        findViewById<ImageView>(R.id.settingsImageView)?.setColorFilter(primaryColor)
        findViewById<TextView>(R.id.settingsTextView)?.setTextColor(primaryColor)
        findViewById<ImageView>(R.id.aboutImageView)?.setColorFilter(primaryColor)
        findViewById<TextView>(R.id.aboutTextView)?.setTextColor(primaryColor)
    }

    /**
     * Profile and update password both highlight profileImageView and myAccountTextView, the
     * header they share, plus their own text and mark.
     */
    private fun setProfileSelected() {
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        findViewById<ImageView>(R.id.profileImageView)?.setColorFilter(primaryColor)
        findViewById<TextView>(R.id.myAccountTextView)?.setTextColor(primaryColor)
        findViewById<TextView>(R.id.profileTextView)?.setTextColor(primaryColor)
        findViewById<TextView>(R.id.profileMarkTextView)?.setTextColor(primaryColor)
    }

    private fun setUpdatePasswordSelected() {
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        findViewById<ImageView>(R.id.profileImageView)?.setColorFilter(primaryColor)
        findViewById<TextView>(R.id.myAccountTextView)?.setTextColor(primaryColor)
        findViewById<TextView>(R.id.updatePasswordTextView)?.setTextColor(primaryColor)
        findViewById<TextView>(R.id.updatePasswordMarkTextView)?.setTextColor(primaryColor)
    }

    private fun setMyPlacesSelected() {
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        findViewById<ImageView>(R.id.myPlacesImageView)?.setColorFilter(primaryColor)
        findViewById<TextView>(R.id.myPlacesTextView)?.setTextColor(primaryColor)
    }

    private fun setManagePlacesSelected() {
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        findViewById<ImageView>(R.id.managePlacesImageView)?.setColorFilter(primaryColor)
        findViewById<TextView>(R.id.managePlacesTextView)?.setTextColor(primaryColor)
    }

    private fun setSettingsSelected() {
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        findViewById<ImageView>(R.id.settingsImageView)?.setColorFilter(primaryColor)
        findViewById<TextView>(R.id.settingsTextView)?.setTextColor(primaryColor)
    }

    private fun setAboutSelected() {
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        findViewById<ImageView>(R.id.aboutImageView)?.setColorFilter(primaryColor)
        findViewById<TextView>(R.id.aboutTextView)?.setTextColor(primaryColor)
    }

    private fun setupSlidingNavigation(toolbar: Toolbar) {
        // While the menu is open, the content area ignores taps.
        slidingRootNav = SlidingRootNavBuilder(this)
            .withMenuLayout(R.layout.view_sliding_menu)
            .withContentClickableWhenMenuOpened(false)
            .withToolbarMenuToggle(toolbar)
            .addDragListener {
                // Drag progress runs from 0 when closed to 1 when open, so alpha is (1 - progress)
                // * 255. For example, 0 gives 255 (opaque), 0.5 gives 127 and 1 gives 0, so the
                // status bar fades out as the menu opens.
                window.statusBarColor = ColorUtils.setAlphaComponent(
                    ContextCompat.getColor(this, R.color.colorPrimaryDark), ((1 - it) * 255).toInt()
                )
            }
            .inject()

        findViewById<LinearLayout>(R.id.profileButtonLayout)?.setOnClickListener {
            viewModel?.profileMenuClicked()
        }

        findViewById<LinearLayout>(R.id.updatePasswordButtonLayout)?.setOnClickListener {
            viewModel?.updatePasswordMenuClicked()
        }

        findViewById<LinearLayout>(R.id.managePlacesButtonLayout)?.setOnClickListener {
            viewModel?.managePlacesMenuClicked()
        }

        findViewById<LinearLayout>(R.id.settingsButtonLayout)?.setOnClickListener {
            // The button stays unclickable until the SETTINGS_CLOSED event turns it back on, so a
            // second tap cannot open a second settings screen.
            it.isClickable = false
            viewModel?.settingsMenuClicked()

            // The activity opens SettingsActivity itself, because the SETTINGS branch of
            // activeFragmentLiveData does nothing.
            val settingsIntent = Intent(this, SettingsActivity::class.java)
            startActivity(settingsIntent)
        }

        findViewById<LinearLayout>(R.id.aboutButtonLayout)?.setOnClickListener {
            viewModel?.aboutMenuClicked()
        }

        findViewById<LinearLayout>(R.id.logoutButtonLayout)?.setOnClickListener {
            // Logout needs confirmation: only "yes" calls logoutClicked, and "no" passes a null
            // listener, which just closes the dialog.
            AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_logout)
                .setTitle(R.string.attention)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.yes) { _, _ ->
                    viewModel?.logoutClicked(this)
                }
                .setNegativeButton(R.string.no, null)
                .show()
        }

        // Gives the list the current places, which are empty during onCreate, and makes this
        // activity its listener.
        findViewById<MyPlacesList>(R.id.myPlacesList)?.places = places
        findViewById<MyPlacesList>(R.id.myPlacesList)?.listener = this
    }

    private fun removeSnackbar() {
        snackbar?.dismiss()
        // Clearing the reference makes the next priority message build a fresh snackbar instead of
        // reusing a dismissed one.
        snackbar = null
    }

    private fun updateActivityLanguage() {
        // The flag makes the restarted instance show the language dialog in onCreate. Finishing
        // first and disabling the transition makes the same intent relaunch without a visible
        // animation.
        intent.putExtra("languageChangedMessage", true)
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    // </editor-fold>

    // <editor-fold desc="MyPlacesListListener">

    override fun onPlaceClicked(place: Place) {
        // Drops any snackbar for the old place before the view model handles the new selection.
        removeSnackbar()
        viewModel?.placeClicked(place, this)
    }

    override fun onSeeMoreClicked() {
        viewModel?.seeMoreClicked()
    }

    override fun onPlacesListUpdated(places: ArrayList<Place>) {
        // Forwards list changes, including those reported by ManagePlaceFragment, to the view
        // model.
        viewModel?.placesListUpdated(places)
    }

    // </editor-fold>

    // <editor-fold desc="CollapseEnabled">

    override fun enableCollapse(enable: Boolean, expanded: Boolean?) {
        // Safe casts: if the app bar's behavior is not DisableableAppBarLayoutBehavior, only the
        // expansion below is applied.
        val layoutParams = findViewById<AppBarLayout>(R.id.appBar).layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = layoutParams?.behavior as? DisableableAppBarLayoutBehavior
        behavior?.isEnabled = enable

        // A null expanded value leaves the current expansion alone; otherwise it jumps to the new
        // state without animation.
        expanded?.let {
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(it, false)
        }
    }

    // </editor-fold>

    // <editor-fold desc="DashboardControlsVisibilityListener">

    override fun setFabVisible(visible: Boolean) {
        // GONE takes the FAB out of the layout instead of just hiding it.
        findViewById<FloatingActionButton>(R.id.dashboardFab).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun enableSnackbar(enable: Boolean) {
        // When shouldShowSnackBar() returns false, the view model is not told anything.
        if (!shouldShowSnackBar()) {
            return
        }

        viewModel?.enableSnackbar(enable)
    }

    // </editor-fold>

    // <editor-fold desc="DevicesListener">

    override fun onDevicesUpdated() {
        // The snackbar is removed before the view model reacts to the device update.
        removeSnackbar()
        viewModel?.onDevicesUpdated(this)
    }

    // </editor-fold>

    // <editor-fold desc="EventBus">

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Delivered on the main thread, so the UI can be touched directly; any other message
        // string is ignored.
        when (event.message) {
            "SETTINGS_CLOSED" -> {
                // Turns the settings button back on after it was disabled on tap, then lets the
                // view model restore the dashboard screen.
                findViewById<LinearLayout>(R.id.settingsButtonLayout).isClickable = true
                viewModel?.returnToDashboard(this)
            }
            "TOKEN_REFRESHED" -> {
                viewModel?.onTokenRefreshed(this)
            }
        }
    }

    // </editor-fold>

}
