/*
 * Hosts device initialization as a ViewPager2 with swiping turned off, whose pages come from the
 * view model's fragment list. When the view model reports that the flow finished or was stopped,
 * the activity returns to the dashboard. Intent extras fill the view model's device model before
 * the pages are set up. Internet connection checking is turned off in onCreate and turned back on
 * in onDestroy.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityInitDeviceBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel

class DeviceInitializationActivity : BaseActivity() {

    companion object {
        private const val VIDEO_DEVICE_MODEL = "VIDEO_DEVICE_MODEL"

        private const val VIDEO_DEVICE_ID = "VIDEO_DEVICE_ID"
    }

    private lateinit var viewModel: DeviceInitializationViewModel

    private lateinit var binding: ActivityInitDeviceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[DeviceInitializationViewModel::class.java]
        binding = ActivityInitDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Extras are read before the pages are set up, so the device model is already in place
        // when they are created.
        getExtras()
        disableConnectionCheck()
        setupFragments()
        setupObservers()
    }

    override fun onDestroy() {
        enableConnectionCheck()
        viewModel.onDestroy()
        super.onDestroy()
    }

    // Back navigation is disabled while the device is being initialized
    override fun onBackPressed() {
    }

    /**
     * Either extra can set the device model, and if both are present, the serial-only model from
     * VIDEO_DEVICE_ID replaces the parceled one while isFromFoundActivity stays true.
     */
    private fun getExtras() {
        (intent.getParcelableExtra<Parcelable>(VIDEO_DEVICE_MODEL) as? VideoDeviceModel)?.let {
            viewModel.deviceModel = it
            viewModel.isFromFoundActivity = true
        }

        intent.getStringExtra(VIDEO_DEVICE_ID)?.let {
            viewModel.deviceModel = VideoDeviceModel(serial = it)
        }
    }

    private fun enableConnectionCheck() {
        setShouldCheckInternetConnection(true)
    }

    private fun disableConnectionCheck() {
        setShouldCheckInternetConnection(false)
    }

    private fun setupFragments() {
        binding.initDeviceViewPager.apply {
            adapter = DeviceInitializationViewPagerAdapter(
                this@DeviceInitializationActivity,
                viewModel.fragmentList
            )
            setCurrentItem(0)
            // With swiping disabled, pages change only when updateViewPagerLiveData emits a new
            // position.
            isUserInputEnabled = false
        }
    }

    private fun setupObservers() {
        // A finished flow passes its device id on to the dashboard, while a stopped flow in the
        // next observer passes none.
        viewModel.onFinishLiveData.observe(this@DeviceInitializationActivity) {
            this@DeviceInitializationActivity.showToast(getString(R.string.success))
            goToDashboard(it)
        }

        viewModel.stopInitializationLiveData.observe(this@DeviceInitializationActivity) {
            goToDashboard()
        }

        viewModel.updateViewPagerLiveData.observe(this@DeviceInitializationActivity) { item ->
            binding.initDeviceViewPager.setCurrentItem(item)
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if a DashboardActivity is already in the task, the
     * activities above it, this one included, are closed. VIDEO_ID is added only when a device id
     * is given.
     */
    private fun goToDashboard(deviceId: Int? = null) {
        val intent = Intent(this, DashboardActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        deviceId?.let { id -> intent.putExtra("VIDEO_ID", id) }

        startActivity(intent)
    }

}
