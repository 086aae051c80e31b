/*
 * Runs the firmware update screen as a two-page pager. Page 0 is the warning fragment and page 1
 * is the progress fragment. Swiping is turned off, so only the fragments' listener callbacks move
 * between pages or leave the screen. onCreate sets up the view model first, then reads the intent
 * extras into it and into updateAlreadyStarted, and only then builds the pages, because both the
 * progress page and the starting page depend on that flag. A message raised by a fragment is shown
 * in a dialog whose button closes the activity.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityFirmwareUpdateBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate.fragments.FirmwareUpdateProgressFragment
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate.fragments.FirmwareUpdateWarnFragment
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog

/**
 * Hosts the firmware update flow (warning and progress pages).
 *
 */
class FirmwareUpdateActivity : BaseActivity(),
    FirmwareUpdateWarnFragment.FirmwareUpdateWarnListener,
    FirmwareUpdateProgressFragment.FirmwareUpdateProgressListener {

    private lateinit var binding: ActivityFirmwareUpdateBinding
    private lateinit var viewModel: FirmwareUpdateViewModel
    /**
     * Set from the UPDATE_ALREADY_STARTED extra and false when the extra is absent; when true, the
     * progress fragment is created with it and the pager opens straight on the progress page.
     */
    private var updateAlreadyStarted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFirmwareUpdateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setToDrawnUnderSystemBar(binding.root)
        // Must run before getExtras, which writes the device id into viewModel.
        setupViewModel()
        getExtras()
        setupFragments()
    }

    //Business
    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[FirmwareUpdateViewModel::class.java]
    }

    private fun getExtras() {
        this.intent.let {
            viewModel.setDeviceId(it.getStringExtra("VIDEO_DEVICE_ID").toString())
            updateAlreadyStarted = it.getBooleanExtra("UPDATE_ALREADY_STARTED", false)
        }
    }

    //UI
    private fun setupFragments() {
        val fragments: MutableList<Fragment> = mutableListOf()

        fragments.add(FirmwareUpdateWarnFragment.newInstance())
        fragments.add(FirmwareUpdateProgressFragment.newInstance(updateAlreadyStarted))

        binding.viewPager.apply {
            // Blocks swiping, so the user cannot skip past the warning page by hand.
            isUserInputEnabled = false
            adapter = FirmwareUpdatePagerAdapter(
                fragments,
                supportFragmentManager,
                lifecycle
            )
            // Page 1 is the progress page, page 0 the warning page
            setCurrentItem(
                if(updateAlreadyStarted)
                    1
                else
                    0
            )
        }
    }

    //Interfaces
    override fun onUpdateNowClicked() {
        // Moves from the warning page to the progress page with a smooth scroll.
        binding.viewPager.setCurrentItem(1, true)
    }

    override fun onLaterClicked() {
        finish()
    }

    override fun goToDashboard() {
        val intent = Intent(this, DashboardActivity::class.java).apply {
            // With CLEAR_TOP, if a DashboardActivity is already in the task, the activities above
            // it are cleared instead of another dashboard being stacked on top.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        startActivity(intent)
    }

    override fun onCloseClicked() {
        finish()
    }

    override fun onMessage(message: Int) {
        val dialog = MessageDialog.newInstance(
            title = R.string.attention,
            message = message,
            buttonTitle = R.string.understood,
            listener = object : MessageDialog.MessageDialogListener {
                // Confirming the message ends the whole update flow, not just the dialog.
                override fun messageDialogListenerOnPositiveButtonClicked() {
                    finish()
                }
            }
        )

        showDialogFragment(dialog, "MessageDialog")
    }
}
