/*
 * Shows and toggles a channel's light and siren alerts, keeping both states in a ViewModel shared
 * with the host activity. Once the view exists it dims both controls and observes the ViewModel's
 * status and operation results. It then resolves the channel and device from its arguments and
 * requests the current status. A tap hides the icon behind a loader and sends an operation, and
 * the result handlers flip the stored state only on success.
 */
package br.com.pelretra.guardianrefactor.modules.videoAlerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentChannelAlertsBinding
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.video.VideoManager

class ChannelAlertsFragment : Fragment() {

    companion object {
        const val TAG = "ChannelAlertsFragment"

        private const val DISABLED_ALPHA = 0.16f
        private const val ENABLED_ALPHA = 1f

        /**
         * getExtras reads these arguments back under the same keys, so the keys must stay in sync.
         */
        fun newInstance(deviceId: String, channelIndex: Int): ChannelAlertsFragment {
            return ChannelAlertsFragment().apply {
                arguments = Bundle().apply {
                    putString("VIDEO_DEVICE_ID", deviceId)
                    putInt("CHANNEL_INDEX", channelIndex)
                }
            }
        }
    }

    private lateinit var binding: FragmentChannelAlertsBinding
    private lateinit var viewModel: ChannelAlertsViewModel

    /**
     * Any state other than ON, including UNKNOWN, shows the off icon.
     */
    private fun getSirenIcon() = if (viewModel.sirenState.isOn()) {
        R.drawable.ic_siren_alert_on
    } else {
        R.drawable.ic_siren_alert_off
    }

    private fun getLightIcon() = if (viewModel.lightState.isOn()) {
        R.drawable.ic_light_alert_on
    } else {
        R.drawable.ic_light_alert_off
    }

    // region LIFE CYCLE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Because it is scoped to the activity, every fragment of this type in that activity
        // shares one ViewModel and its states.
        viewModel = ViewModelProvider(requireActivity())[ChannelAlertsViewModel::class.java]
        binding = FragmentChannelAlertsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupObservers()
        setupListeners()
        getExtras()
        // Status is requested last, after the observers are registered and the channel and device
        // have been set from the arguments.
        viewModel.getAlertsStatus()
    }

    // endregion

    // region SETUP

    fun setupView() {
        // Both controls stay dimmed until handleStatusResult computes their alpha.
        binding.loadingProgressBar.visibility = View.VISIBLE
        binding.lightLayout.alpha = DISABLED_ALPHA
        binding.sirenLayout.alpha = DISABLED_ALPHA
    }

    private fun setupObservers() {
        viewModel.lightAlertOperationResultLiveEvent.observe(viewLifecycleOwner) {
            handleLightAlertOperationResult(it)
        }

        viewModel.sirenAlertOperationResultLiveEvent.observe(viewLifecycleOwner) {
            handleSirenAlertOperationResult(it)
        }

        viewModel.alertStatusResultLiveEvent.observe(viewLifecycleOwner) {
            handleStatusResult(it)
        }
    }

    private fun setupListeners() {
        binding.lightStateIcon.setOnClickListener {
            // A channel that has not been resolved counts as supporting control, but taps are
            // still ignored while the state is UNKNOWN.
            val supportLightControl = viewModel.channelModel?.supportsLightControl ?: true

            if (supportLightControl && viewModel.lightState != ChannelAlertState.UNKNOWN) {
                binding.lightLoader.visibility = View.VISIBLE
                binding.lightStateIcon.visibility = View.GONE
                // Sends the current on flag. The stored state is inverted later, and only if the
                // operation succeeds.
                viewModel.sendLightAlertOperation(viewModel.lightState.isOn())
            }
        }

        binding.sirenStateIcon.setOnClickListener {
            val supportSirenControl = viewModel.channelModel?.supportsSirenControl ?: true

            if (supportSirenControl && viewModel.sirenState != ChannelAlertState.UNKNOWN) {
                binding.sirenLoader.visibility = View.VISIBLE
                binding.sirenStateIcon.visibility = View.GONE
                // Same flow as the light icon; handleSirenAlertOperationResult handles the result.
                viewModel.sendSirenAlertOperation(viewModel.sirenState.isOn())
            }
        }
    }

    private fun getExtras() {
        // Bundle.getInt returns 0 for a missing key, so only a missing device id ends the method
        // early; a missing index looks up channel 0.
        val deviceId = arguments?.getString("VIDEO_DEVICE_ID") ?: return
        val channelIndex = arguments?.getInt("CHANNEL_INDEX") ?: return

        viewModel.channelModel = VideoManager.getChannel(deviceId, channelIndex)
        viewModel.device = VideoManager.getVideoDeviceByDeviceId(deviceId)
    }

    // endregion

    // region HELPER METHODS

    private fun showErrorToast() {
        context?.showToast(getString(R.string.cant_send_command))
    }

    private fun handleStatusResult(result: ChannelAlertsStates) {
        viewModel.sirenState = result.sirenState
        viewModel.lightState = result.lightState

        binding.sirenStateIcon.setImageResource(getSirenIcon())
        binding.lightStateIcon.setImageResource(getLightIcon())

        // Alpha is only updated when a channel was resolved; otherwise both controls keep the
        // dimmed value from setupView.
        viewModel.channelModel?.let { model ->
            binding.sirenLayout.alpha = getButtonAlpha(model.supportsSirenControl, viewModel.sirenState)
            binding.lightLayout.alpha = getButtonAlpha(model.supportsLightControl, viewModel.lightState)
        }

        binding.loadingProgressBar.visibility = View.GONE
    }

    private fun handleSirenAlertOperationResult(result: Boolean) {
        if (result == true) {
            // The state is inverted locally rather than fetched again, so ON becomes OFF and
            // UNKNOWN stays UNKNOWN.
            viewModel.sirenState = viewModel.sirenState.invertState()
            binding.sirenStateIcon.setImageResource(getSirenIcon())
        } else {
            showErrorToast()
        }
        // The loader and icon are restored for either result, undoing the swap made in the click
        // listener.
        binding.sirenLoader.visibility = View.GONE
        binding.sirenStateIcon.visibility = View.VISIBLE
    }

    private fun handleLightAlertOperationResult(result: Boolean) {
        if (result) {
            viewModel.lightState = viewModel.lightState.invertState()
            binding.lightStateIcon.setImageResource(getLightIcon())
        } else {
            showErrorToast()
        }
        binding.lightLoader.visibility = View.GONE
        binding.lightStateIcon.visibility = View.VISIBLE
    }

    /**
     * Full opacity needs both support and a known state; for example, a supported control in the
     * UNKNOWN state gets 0.16.
     */
    private fun getButtonAlpha(supportControl: Boolean, alertState: ChannelAlertState) = if (supportControl && alertState != ChannelAlertState.UNKNOWN) ENABLED_ALPHA else DISABLED_ALPHA

    // endregion
}
