/*
 * Shows a looping gears animation while the video device named by the launching intent is rebooted
 * through RebootViewModel, then acts on the outcome. onCreate builds the view model before the
 * observers and the reboot call use it. If the reboot fails or the id is missing, it shows a toast
 * and finishes. If the device reconnects, it shows a success toast and finishes. If reconnection
 * fails, it opens a dialog whose button returns to the dashboard.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.reboot

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityRebootDeviceBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.runAnimation
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import com.airbnb.lottie.LottieDrawable

class RebootActivity : BaseActivity() {

    private lateinit var binding: ActivityRebootDeviceBinding

    private lateinit var viewModel: RebootViewModel

    /**
     * Returns null when the extra is absent, and startReboot treats that as a reboot failure.
     */
    private fun getVideoDeviceId(): String? = intent.getStringExtra("VIDEO_DEVICE_ID")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRebootDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViewModel()
        setupView()
        registerObservers()
        // Must come after setupViewModel, which assigns the lateinit viewModel that rebootDevice
        // is called on.
        startReboot()
    }

    private fun setupViewModel() {
        // Scoped to this activity, so the same instance and its running reboot survive
        // configuration changes.
        viewModel = ViewModelProvider(this)[RebootViewModel::class.java]
    }

    private fun setupView() {
        setToDrawnUnderSystemBar(binding.root)

        binding.titleText.text = getString(R.string.rebooting)
        binding.subtitleText.text = getString(R.string.rebooting_description)

        binding.animation.apply {
            setAnimation(R.raw.two_gears_animation)
            repeatMode = LottieDrawable.RESTART
            // With RESTART and INFINITE, the gears replay from the first frame until the activity
            // finishes.
            repeatCount = ValueAnimator.INFINITE
            runAnimation()
        }

    }

    private fun registerObservers() {
        // The payload is Unit, and any emission means the reboot command itself failed.
        viewModel.deviceRebootErrorLiveData.observe(this) {
            runRebootError()
        }

        // The value is compared against true, so a null value takes the same path as false and
        // shows the error dialog.
        viewModel.onReconnectionProcessFinishedLiveData.observe(this) { successOnReconnection ->
            if (true == successOnReconnection) {
                showToast(getString(R.string.reboot_success))
                goBackToSettings()
            } else {
                showRebootReconnectionErrorDialog()
            }
        }
    }

    private fun startReboot() {
        // When the id is missing, the view model is skipped and the screen fails at once;
        // rebootDevice returns Unit, so the elvis branch runs only for a null id.
        getVideoDeviceId()?.let { deviceId ->
            viewModel.rebootDevice(deviceId)
        } ?: runRebootError()
    }

    private fun runRebootError() {
        showToast(getString(R.string.reboot_failed))
        goBackToSettings()
    }

    private fun goBackToSettings() {
        // Finishing removes this activity and returns to the screen beneath it in the task.
        finish()
    }

    private fun showRebootReconnectionErrorDialog() {
        showDialogFragment(
            MessageDialog.newInstance(
                title = R.string.attention,
                message = R.string.reboot_reconnection_failed,
                buttonTitle = R.string.understood,
                listener = object : br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog.MessageDialogListener {
                    override fun messageDialogListenerOnPositiveButtonClicked() {
                        val intent = Intent(this@RebootActivity, DashboardActivity::class.java)
                        // CLEAR_TOP clears the activities above an existing DashboardActivity in
                        // the task, including this one, instead of stacking a new dashboard.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        // The id is forwarded under the key VIDEO_ID, not the key this activity
                        // reads. Nothing is added when the id is null.
                        getVideoDeviceId()?.let {
                            intent.putExtra("VIDEO_ID", it)
                        }
                        this@RebootActivity.startActivity(intent)
                    }
                },
            ),
            "MessageDialog"
        )
    }
}
