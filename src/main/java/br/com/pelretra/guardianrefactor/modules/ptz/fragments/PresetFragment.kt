/*
 * Reads a preset number from the shared generic layout and sends SAVE_PRESET, DELETE_PRESET or
 * PRESET with it to the activity-scoped PlaybackViewModel. Each command first goes through
 * getPresetId, which shows a toast and returns null on bad input, so nothing is sent. Delete is
 * refused on analog channels, and updateDeleteButtonState dims that button to match; it reads
 * binding, so it may only be called after onCreateView.
 */
package br.com.pelretra.guardianrefactor.modules.ptz.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentPtzGenericBinding
import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel
import br.com.pelretra.guardianrefactor.utils.extensions.hideKeyboard
import br.com.pelretra.guardianrefactor.utils.extensions.showToast

class PresetFragment : Fragment() {

    private lateinit var binding: FragmentPtzGenericBinding
    private lateinit var viewModel: PlaybackViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentPtzGenericBinding.inflate(layoutInflater, container, false)
        viewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)
        setupView()
        setupListeners()
        return binding.root
    }

    private fun setupView() {
        // The layout holds both button rows; this fragment shows only the save, delete and go-to
        // row.
        binding.presetButtonsLayout.visibility = View.VISIBLE
        binding.genericButtonsLayout.visibility = View.GONE
        binding.inputLayout.helperText = getString(R.string.select_preset_helper)
        binding.inputLayout.hint = getString(R.string.preset_value)
    }

    private fun setupListeners() {
        binding.saveButton.setOnClickListener {
            getPresetId()?.let {
                viewModel.ptzHandlePreset(PtzCommand.SAVE_PRESET, it)
            }
        }

        binding.deleteButton.setOnClickListener {
            // The analog check comes before the input is read, so on an analog channel the text is
            // never validated and only the analog error toast appears.
            if (viewModel.isCurrentChannelAnalog()) {
                requireActivity().showToast(getString(R.string.analog_channel_error))
            } else {
                getPresetId()?.let {
                    viewModel.ptzHandlePreset(PtzCommand.DELETE_PRESET, it)
                }
            }
        }

        binding.goToPressetButton.setOnClickListener {
            goToPreset()
        }

        // Done on the keyboard goes to the preset rather than saving it; returning false leaves
        // the action unconsumed.
        binding.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                context?.hideKeyboard(binding.editText)
                goToPreset()
            }
            false
        }

        binding.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.editText.text?.clear()
            }
        }
    }

    fun updateDeleteButtonState() {
        val isAnalog = viewModel.isCurrentChannelAnalog()
        // Only the alpha changes and the button stays clickable; its click handler rechecks the
        // channel on its own.
        binding.deleteButton.alpha = if (isAnalog) 0.24f else 1.0f
    }

    private fun goToPreset() {
        getPresetId()?.let {
            viewModel.ptzHandlePreset(PtzCommand.PRESET, it)
        }
    }

    private fun getPresetId(): Int? {
        binding.editText.clearFocus()

        val value = binding.editText.text.toString()

        // Same rule as the pattern panel: empty text passes isDigitsOnly and "3000000000" fails
        // toIntOrNull, so both get the preset error toast.
        return if (!TextUtils.isDigitsOnly(value) || value.isEmpty() || value.toIntOrNull() == null) {
            requireActivity().showToast(getString(R.string.preset_error))
            null
        } else {
            value.toInt()
        }
    }

    companion object {
        fun newInstance(): PresetFragment {
            return PresetFragment()
        }
    }
}
