/*
 * Searches the local network for one kind of device (alarm, eletricfier or video), lists what it
 * finds and sends the user to the next screen for a tapped or manually added device. onCreate
 * reads the kind from the intent, picks a matching search function and hands it to the view model,
 * which runs the search and publishes results and screen state through LiveData. The observers
 * feed the adapter and switch the layout between searching, found and nothing-found states, which
 * toggle the progress bar, warning views and refresh menu item. Every follow-up screen is launched
 * through one result callback that passes RESULT_OK back to this screen's caller.
 */
package br.com.pelretra.guardianrefactor.modules.foundDevices

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.databinding.ActivityFoundDevicesBinding
import br.com.pelretra.guardianrefactor.modules.addManually.alarmForm.AddAlarmActivity
import br.com.pelretra.guardianrefactor.modules.addManually.videoForm.AddVideoActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.DeviceInitializationActivity
import br.com.pelretra.guardianrefactor.modules.foundDevices.helpers.FoundDevicesListener
import br.com.pelretra.guardianrefactor.modules.foundDevices.helpers.ScreenState
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.InitializationStatus
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel

class FoundDevicesActivity : BaseActivity(), FoundDevicesListener {

    private lateinit var binding: ActivityFoundDevicesBinding
    private lateinit var searchType: DeviceType
    private lateinit var viewModel: FoundDevicesViewModel
    private lateinit var foundDevicesAdapter: FoundDevicesAdapter
    /**
     * Starts as true until the view model emits, and is read only when the warning text is set, so
     * it picks between the no-device and no-wifi messages.
     */
    private var isInWifi = true
    /**
     * Stays null until onCreateOptionsMenu runs, so updateRefreshIconVisibility does nothing
     * before then.
     */
    private var menu: Menu? = null

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity is started. Only RESULT_OK is passed on, so once any child returns OK, a
     * later cancelled child does not reset this screen's result.
     */
    private val groupActivityResultCb = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFoundDevicesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must run before the when below, because reading the lateinit searchType before it is set
        // throws UninitializedPropertyAccessException.
        getExtras()

        // Holds a function rather than a started Flowable, so the view model decides when to
        // search and can search again. The video search is wrapped in a lambda to fit the same ()
        // -> Flowable shape.
        val searcher: () -> io.reactivex.rxjava3.core.Flowable<out br.com.pelretra.guardianrefactor.utils.models.DeviceModel> = when (searchType) {
            DeviceType.ALARM_DEVICE -> AlarmManager::searchAlarmDevicesLAN
            DeviceType.ELETRICFIER_DEVICE -> AlarmManager::searchEletricfierDevicesLAN
            DeviceType.VIDEO_DEVICE -> { { VideoManager.executeSearch() } }
        }

        // ViewModelProvider returns the existing view model after a configuration change, so the
        // factory and its searcher are used only on first creation.
        viewModel = ViewModelProvider(
            this, FoundDevicesViewModelFactory(searcher)
        )[FoundDevicesViewModel::class.java]

        // setupView creates the adapter before setupObservers runs, because the observers call the
        // lateinit foundDevicesAdapter as soon as they receive a value.
        setupView()
        setupListeners()
        setupObservers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_refresh, menu)
        this.menu = menu
        menu.findItem(R.id.refresh)
            .setIcon(R.drawable.ic_refresh_sync)
        // The menu can be created after the state has already reached FOUND_DEVICES, when earlier
        // visibility calls had no menu to act on, so the icon is synced here.
        updateRefreshIconVisibility(viewModel.viewStateLiveData.value == ScreenState.FOUND_DEVICES)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.refresh) {
            // Refresh starts a new search, the same as the try-again text.
            viewModel.searchDevices()
        }
        return super.onOptionsItemSelected(item)
    }

    // 0 = alarm, 1 = eletricfier, anything else = video
    private fun getExtras() {
        // A missing extra falls back to ALARM_DEVICE.ordinal, which is then matched against the
        // literals 0 and 1. Any other number, such as 5, selects VIDEO_DEVICE.
        searchType = when (intent.getIntExtra("SEARCH_TYPE", DeviceType.ALARM_DEVICE.ordinal)) {
            0 -> DeviceType.ALARM_DEVICE
            1 -> DeviceType.ELETRICFIER_DEVICE
            else -> DeviceType.VIDEO_DEVICE
        }
    }

    private fun setupView() {
        setupToolbar()
        setupRecyclerView()

        // The value may still be null before the view model sets a state. In that case the
        // observer applies the state once it arrives.
        viewModel.viewStateLiveData.value?.let {
            setupScreenState(it)
        }
    }

    private fun setupListeners() {
        binding.addManuallyButton.setOnClickListener {
            val targetClass = when(searchType) {
                // Eletricfier devices reuse the alarm form and are told apart only by the
                // IS_ELETRICFIER extra added below.
                DeviceType.ALARM_DEVICE, DeviceType.ELETRICFIER_DEVICE -> AddAlarmActivity::class.java
                DeviceType.VIDEO_DEVICE -> AddVideoActivity::class.java
            }
            val intent = Intent(this, targetClass)
            if (searchType == DeviceType.ELETRICFIER_DEVICE) {
                intent.putExtra("IS_ELETRICFIER", true)
            }
            groupActivityResultCb.launch(intent)
        }

        binding.tryAgainText.setOnClickListener {
            viewModel.searchDevices()
        }
    }

    private fun setupObservers() {
        viewModel.apply {
            // Each newly found device is appended on its own. allDevicesLiveData below instead
            // hands the adapter the complete list.
            deviceFoundLiveData.observe(this@FoundDevicesActivity) { device ->
                foundDevicesAdapter.addItem(device)
            }

            allDevicesLiveData.observe(this@FoundDevicesActivity) { devices ->
                foundDevicesAdapter.checkItems(devices)
            }

            // Only cached here. The warning text reads it the next time
            // updateWarningItemsVisibility runs, so a change while the warning is showing does not
            // update the text.
            isInWiFiLiveData.observe(this@FoundDevicesActivity) { isInWifi ->
                this@FoundDevicesActivity.isInWifi = isInWifi
            }

            viewStateLiveData.observe(this@FoundDevicesActivity) {
                setupScreenState(it)
            }

            // The error value is a string resource id, which is resolved before it is shown.
            errorLiveData.observe(this@FoundDevicesActivity) {
                this@FoundDevicesActivity.showToast(getString(it))
            }
        }
    }

    private fun setupScreenState(state: ScreenState) {
        // Any other state leaves the layout unchanged.
        when(state) {
            ScreenState.SEARCHING -> setupSearchingDevices()
            ScreenState.FOUND_DEVICES -> setupFoundDevices()
            ScreenState.NO_DEVICES_FOUND -> setupNoDevicesFound()
            else -> Unit
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.found_device_title)
        setCloseButton()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        foundDevicesAdapter = FoundDevicesAdapter(this)
        binding.localDevicesList.run {
            this.layoutManager = linearLayoutManager
            this.adapter = foundDevicesAdapter
        }
        setupScrollListener(linearLayoutManager)
    }

    private fun setupScrollListener(linearLayoutManager: LinearLayoutManager) {
        binding.localDevicesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val addManuallyButton = binding.addManuallyButton
                // The button shows its full label only when the first row is visible. On an empty
                // list findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1), so the
                // button shrinks.
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    addManuallyButton.extend()
                } else {
                    addManuallyButton.shrink()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    private fun setupFoundDevices() {
        // Switches from the spinning search indicator to a determinate bar that fills from 0 to
        // 100 over 800 ms before it is hidden.
        binding.progressBar.isIndeterminate = false
        ValueAnimator.ofInt(0, 100).setDuration(800).apply {
            addUpdateListener {
                binding.progressBar.progress = it.animatedValue as Int
            }
            binding.progressBar.interpolator = AccelerateDecelerateInterpolator()
            this.interpolator = AccelerateDecelerateInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The label, the bar and the refresh icon are updated only when the animation
                // ends. onAnimationCancel leaves them as they are.
                override fun onAnimationEnd(animation: Animator) {
                    updateSearchingLabelVisibility(false)
                    binding.progressBar.visibility = View.GONE
                    updateRefreshIconVisibility(true)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    private fun updateRefreshIconVisibility(isVisible: Boolean) {
        // Acts on the first item of the menu rather than looking it up by id.
        menu?.children?.firstOrNull()?.isVisible = isVisible
    }

    private fun setupNoDevicesFound() {
        // The warning views are shown first, and their text is set from the current isInWifi
        // value.
        updateWarningItemsVisibility(true)
        updateSearchingLabelVisibility(false)
        binding.apply {
            progressBar.visibility = View.GONE
            localDevicesList.visibility = View.GONE
        }
    }

    private fun setupSearchingDevices() {
        updateWarningItemsVisibility(false)
        updateSearchingLabelVisibility(true)
        binding.apply {
            // Puts the bar back into indeterminate mode, which setupFoundDevices turned off for
            // its fill animation.
            progressBar.isIndeterminate = true
            progressBar.visibility = View.VISIBLE
            localDevicesList.visibility = View.VISIBLE
        }

        updateRefreshIconVisibility(false)
    }

    private fun updateWarningItemsVisibility(isVisible: Boolean) {
        binding.apply {
            noDeviceFoundText.text = getString(
                if (isInWifi) R.string.no_device_found
                else R.string.no_wifi_found
            )
            noDeviceFoundImg.visibility = if (isVisible) View.VISIBLE else View.GONE
            noDeviceFoundText.visibility = if (isVisible) View.VISIBLE else View.GONE
            tryAgainText.let {
                it.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

    private fun updateSearchingLabelVisibility(isVisible: Boolean) {
        binding.searchingStatusLabel.let {
            if (!isVisible) {
                // The label's colour is changed both when it is hidden and when it is shown, so
                // each search starts with the dark grey colour.
                it.setTextColor(getColor(R.color.white))
            } else {
                it.setTextColor(getColor(R.color.dark_grey))
            }
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun onAlarmDeviceClicked(device: AlarmDeviceModel) {
        val intent = Intent(this, AddAlarmActivity::class.java)
        // The selected device goes to the form, so the form starts filled with that device's data.
        intent.putExtra("ALARM_DEVICE_MODEL", device)
        if (searchType == DeviceType.ELETRICFIER_DEVICE) {
            intent.putExtra("IS_ELETRICFIER", true)
        }
        groupActivityResultCb.launch(intent)
    }

    override fun onVideoDeviceClicked(device: VideoDeviceModel) {
        // Devices that are not yet initialized go through the initialization screen first. All
        // other video devices go straight to the video form.
        val targetClass =
            if (device.initStatus == InitializationStatus.NOT_INITIALIZED) DeviceInitializationActivity::class.java
            else AddVideoActivity::class.java
        
        val intent = Intent(this, targetClass)
        intent.putExtra("VIDEO_DEVICE_MODEL", device)

        groupActivityResultCb.launch(intent)
    }
}
