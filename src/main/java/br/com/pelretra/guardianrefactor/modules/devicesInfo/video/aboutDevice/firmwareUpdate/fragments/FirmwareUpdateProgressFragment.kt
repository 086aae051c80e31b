/*
 * Shows a firmware update moving through download, install, reboot and finish stages, driven by a
 * FirmwareUpdateViewModel shared with the host activity. When the view is created, it starts the
 * update only if its arguments say the update has not begun. It then sets that flag to true, and
 * on any other path it only asks the view model for the current status. Each status on the state
 * LiveData switches the layout forward one stage. Button clicks and error messages go to the
 * activity when it implements FirmwareUpdateProgressListener.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentFirmwareUpdateProgressBinding
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate.FirmwareUpdateViewModel
import br.com.pelretra.guardianrefactor.video.utils.enums.FirmwareUpdateStatus
import java.util.concurrent.TimeUnit

class FirmwareUpdateProgressFragment : Fragment() {

    private lateinit var binding: FragmentFirmwareUpdateProgressBinding
    private lateinit var viewModel: FirmwareUpdateViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFirmwareUpdateProgressBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to the activity, so the update state outlives this fragment's
        // view and is shared with other users of the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(FirmwareUpdateViewModel::class.java)

        setupListener()
        registerObservers()

        val updateAlreadyStarted = arguments?.getBoolean(UPDATE_ALREADY_STARTED)
        // Comparing with false rather than negating means null arguments lead to checkUpdateStatus
        // and never to a new update.
        if (updateAlreadyStarted == false) {
            viewModel.executeUpdate()
            // Writing true back into the arguments makes a later onViewCreated with the same
            // arguments take the else branch instead of starting a second update.
            arguments?.putBoolean(UPDATE_ALREADY_STARTED, true)
        } else {
            viewModel.checkUpdateStatus()
        }
    }

    private fun setupListener() {
        // The cast gives null when the activity does not implement the listener, and both buttons
        // then do nothing.
        val listener = activity as? FirmwareUpdateProgressListener
        binding.goToDashboard.setOnClickListener { listener?.goToDashboard() }
        binding.closeButton.setOnClickListener { listener?.onCloseClicked() }
    }

    private fun registerObservers() {
        // Each stage method only hides the previous stage's views, so the layout expects statuses
        // in the order DOWNLOADING, UPDATING, SUCCESS, FINISHED; other statuses are ignored.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            when(state) {
                FirmwareUpdateStatus.DOWNLOADING -> setDownloadState(state)
                FirmwareUpdateStatus.UPDATING -> setInstallState(state)
                FirmwareUpdateStatus.SUCCESS -> setRebootState()
                FirmwareUpdateStatus.FINISHED -> setFinishState()
                else -> {}
            }
        }

        viewModel.errorMessageLiveData.observe(viewLifecycleOwner) { errorMessage ->
            val listener = activity as? FirmwareUpdateProgressListener
            // The Int message is forwarded unchanged, and nothing happens if the activity is not a
            // listener.
            listener?.onMessage(errorMessage)
        }
    }

    private fun setDownloadState(state: FirmwareUpdateStatus) {
        // The remaining-time text is left untouched until progress exceeds 5, while the bar is
        // updated on every status.
        if (state.progress > 5) {
            binding.downloadRemainingTimeTxt.text = getString(
                R.string.remaining_time_text,
                remainingTimeText(state.remainingTime)
            )
        }
        binding.downloadProgressBar.progress = state.progress
    }

    private fun setInstallState(state: FirmwareUpdateStatus) {
        binding.stateTitleTxt.text = getString(R.string.install_state_title)
        binding.stateDescriptionTxt.text = getString(R.string.install_state_description)
        binding.stateWarnTxt.text = getString(R.string.download_state_warn_2)

        binding.downloadProgressBar.visibility = View.GONE
        binding.downloadRemainingTimeTxt.visibility = View.GONE
        // This marks the download stage as done, and the install progress views take its place.
        binding.downloadSuccessIcon.visibility = View.VISIBLE

        binding.installStateTxt.visibility = View.VISIBLE
        binding.installProgressBar.visibility = View.VISIBLE
        binding.installRemainingTimeTxt.visibility = View.VISIBLE

        // The install stage uses the same threshold of 5 as the download stage.
        if (state.progress > 5) {
            binding.installRemainingTimeTxt.text = getString(
                R.string.remaining_time_text,
                remainingTimeText(state.remainingTime)
            )
        }
        binding.installProgressBar.progress = state.progress
    }

    private fun setRebootState() {
        binding.stateTitleTxt.text = getString(R.string.reboot_state_title)
        binding.stateDescriptionTxt.text = getString(R.string.reboot_state_description)

        binding.installProgressBar.visibility = View.GONE
        binding.installRemainingTimeTxt.visibility = View.GONE
        binding.installSuccessIcon.visibility = View.VISIBLE

        binding.rebootStateTxt.visibility = View.VISIBLE
        binding.rebootEstimatingProgressBar.visibility = View.VISIBLE
    }

    private fun setFinishState() {
        binding.stateTitleTxt.text = getString(R.string.finish_update)
        binding.stateDescriptionTxt.text = getString(R.string.finish_update_description)

        binding.rebootEstimatingProgressBar.visibility = View.GONE
        binding.rebootSuccessIcon.visibility = View.VISIBLE

        binding.stateWarnTxt.visibility = View.GONE

        binding.successIcon.visibility = View.VISIBLE
        binding.successTxt.visibility = View.VISIBLE
        binding.goToDashboard.visibility = View.VISIBLE
        // After this, goToDashboard is the only visible button, because the close button is
        // hidden.
        binding.closeButton.visibility = View.GONE
    }

    /**
     * The result splits milliseconds into whole minutes and leftover seconds for the resource
     * format. For example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds.
     */
    private fun remainingTimeText(remainingTime: Long): String {
        val textFormat = getString(R.string.remaining_time)
        return String.format(
            textFormat,
            TimeUnit.MILLISECONDS.toMinutes(remainingTime),
            TimeUnit.MILLISECONDS.toSeconds(remainingTime) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime))
        )
    }

    companion object {

        private const val UPDATE_ALREADY_STARTED = "UPDATE_ALREADY_STARTED"

        /**
         * The flag is stored in the arguments bundle, where onViewCreated reads it and later
         * updates it.
         */
        fun newInstance(updateAlreadyStarted: Boolean): FirmwareUpdateProgressFragment {
            val bundle = Bundle().apply {
                putBoolean(UPDATE_ALREADY_STARTED, updateAlreadyStarted)
            }
            return FirmwareUpdateProgressFragment()
                .apply {
                    arguments = bundle
                }
        }
    }

    /**
     * The host activity implements this interface to handle navigation, closing and messages from
     * this fragment.
     */
    interface FirmwareUpdateProgressListener {

        fun goToDashboard()
        fun onCloseClicked()
        fun onMessage(message: Int)
    }
}
