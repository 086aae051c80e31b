/*
 * Lets the user type a tour number and send a start or stop tour PTZ command for it through the
 * PlaybackViewModel shared at activity scope. It reuses the generic PTZ layout and fills in
 * tour-specific hint, helper and button texts before wiring listeners. The start and stop buttons
 * and the keyboard Done action all call getTourId first. Only a positive number reaches
 * ptzHandleTour, converted to a 0-based index, while invalid input ends in an error toast and no
 * command is sent.
 */
package br.com.pelretra.guardianrefactor.modules.ptz.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentPtzGenericBinding
import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel
import br.com.pelretra.guardianrefactor.utils.extensions.hideKeyboard
import br.com.pelretra.guardianrefactor.utils.extensions.showToast

class TourFragment : Fragment() {

    private lateinit var binding: FragmentPtzGenericBinding
    private lateinit var viewModel: PlaybackViewModel

    companion object {
        fun newInstance() = TourFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPtzGenericBinding.inflate(layoutInflater, container, false)
        // This is activity-scoped, so the instance is shared with the activity and with its other
        // fragments that request it the same way.
        viewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)
        setupView()
        setupListeners()
        return binding.root
    }

    private fun setupView() {
        binding.inputLayout.helperText = getString(R.string.select_tour_helper)
        binding.inputLayout.hint = getString(R.string.tour_value)

        val tourText = getString(R.string.tour)
        // stop_with_args and start_with_args take the label as a format argument, so the same two
        // strings also serve the scan buttons.
        binding.stopButton.text = getString(R.string.stop_with_args, tourText)
        binding.startButton.text = getString(R.string.start_with_args, tourText)
    }

    private fun setupListeners() {
        binding.startButton.setOnClickListener {
            startTour()
        }
        binding.stopButton.setOnClickListener {
            stopTour()
        }
        binding.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == IME_ACTION_DONE) {
                context?.hideKeyboard(binding.editText)
                startTour()
            }
            // Returning false leaves the Done action unconsumed, so the framework's default
            // handling still runs after the tour starts.
            return@setOnEditorActionListener false
        }
        // Each new entry starts empty. Because getTourId drops focus on every use, this fires
        // again on the next tap into the field.
        binding.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.editText.text?.clear()
        }
    }

    private fun startTour() {
        val tourId = getTourId()
        if (tourId != null) viewModel.ptzHandleTour(PtzCommand.TOUR_START, tourId)
    }

    private fun stopTour() {
        val tourId = getTourId()
        if (tourId != null) viewModel.ptzHandleTour(PtzCommand.TOUR_STOP, tourId)
    }

    /**
     * Returns null after an error toast when the text is empty, signed, zero or too large for an Int.
     * Example: "3" gives 2, and "0" gives null.
     */
    private fun getTourId(): Int? {
        binding.editText.clearFocus()
        val value = binding.editText.text.toString()
        val number = value.toIntOrNull()
        // The field is 1-based; the device expects a 0-based tour index
        if (TextUtils.isDigitsOnly(value) && value.isNotEmpty() && number != null && number > 0) return number - 1
        else requireActivity().showToast(getString(R.string.tour_error))
        return null
    }
}
