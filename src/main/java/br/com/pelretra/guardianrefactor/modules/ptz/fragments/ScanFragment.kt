/*
 * Lets the user type a scan number and send a start or stop scan PTZ command for it through the
 * activity-scoped PlaybackViewModel. After inflating the generic PTZ layout, it fills in
 * scan-specific labels and wires the buttons and text field. Both buttons and the keyboard Done
 * action go through getScanId, which checks the field and shows an error toast instead of sending
 * anything when the text is not a plain non-negative Int.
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

class ScanFragment : Fragment() {

    private lateinit var binding: FragmentPtzGenericBinding
    private lateinit var viewModel: PlaybackViewModel

    companion object {
        fun newInstance() = ScanFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentPtzGenericBinding.inflate(layoutInflater, container, false)
        // This is scoped to the activity, so the fragment gets the same PlaybackViewModel instance
        // as the activity and any other fragment that requests it this way.
        viewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)
        setupView()
        setupListeners()
        return binding.root
    }

    private fun setupView() {
        binding.inputLayout.helperText = getString(R.string.select_scan_helper)
        binding.inputLayout.hint = getString(R.string.scan_value)

        val scanText = getString(R.string.scan)
        binding.stopButton.text = getString(R.string.stop_with_args, scanText)
        binding.startButton.text = getString(R.string.start_with_args, scanText)
    }

    private fun setupListeners() {
        binding.startButton.setOnClickListener {
            startScan()
        }
        binding.stopButton.setOnClickListener {
            stopScan()
        }
        binding.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == IME_ACTION_DONE) {
                context?.hideKeyboard(binding.editText)
                startScan()
            }
            // Returning false leaves the action unconsumed, so the framework's default handling
            // still runs after the scan starts.
            return@setOnEditorActionListener false
        }
        binding.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.editText.text?.clear()
        }
    }

    private fun startScan() {
        val scanId = getScanId()
        if (scanId != null) viewModel.ptzHandleScan(
            PtzCommand.SCAN_START,
            scanId
        )
    }

    private fun stopScan() {
        val scanId = getScanId()
        if (scanId != null) viewModel.ptzHandleScan(
            PtzCommand.SCAN_STOP,
            scanId
        )
    }

    private fun getScanId(): Int? {
        // Dropping focus means the next tap on the field gains focus again, and the focus listener
        // then clears the previous number.
        binding.editText.clearFocus()
        val value = binding.editText.text.toString()
        val number = value.toIntOrNull()
        // The emptiness check is needed because isDigitsOnly accepts an empty string. Signed text
        // fails isDigitsOnly and overlong numbers fail toIntOrNull. Zero passes unchanged, so "0"
        // gives 0, while "-2" gives a toast and null.
        if (TextUtils.isDigitsOnly(value) && value.isNotEmpty() && number != null) return number
        else requireActivity().showToast(getString(R.string.scan_error))
        return null
    }
}
