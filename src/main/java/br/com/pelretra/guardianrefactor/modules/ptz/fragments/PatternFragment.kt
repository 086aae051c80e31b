/*
 * Reads a pattern number from a text field and sends PATTERN_START or PATTERN_STOP with it to the
 * activity-scoped PlaybackViewModel. Both commands go through getPatternId, which returns the
 * number or shows a toast and returns null, in which case nothing is sent. The keyboard's Done
 * action also starts the pattern, and the button rows stay as the shared layout inflates them.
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

class PatternFragment : Fragment() {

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
        binding.inputLayout.helperText = getString(R.string.select_pattern_helper)
        binding.inputLayout.hint = getString(R.string.pattern_value)
        val pattern = getString(R.string.pattern)
        binding.stopButton.text = getString(R.string.stop_with_args, pattern)
        binding.startButton.text = getString(R.string.start_with_args, pattern)
    }

    private fun setupListeners() {
        binding.startButton.setOnClickListener {
            startPattern()
        }

        binding.stopButton.setOnClickListener {
            stopPattern()
        }

        // Returning false leaves the event unconsumed, so the default editor-action handling still
        // runs after the pattern starts.
        binding.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                context?.hideKeyboard(binding.editText)
                startPattern()
            }
            false
        }

        // Each time the field gains focus its text is erased, so an earlier number is not kept for
        // the next entry.
        binding.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.editText.text?.clear()
            }
        }
    }

    private fun startPattern() {
        getPatternId()?.let {
            viewModel.ptzHandlePattern(PtzCommand.PATTERN_START, it)
        }
    }

    private fun stopPattern() {
        getPatternId()?.let {
            viewModel.ptzHandlePattern(PtzCommand.PATTERN_STOP, it)
        }
    }

    private fun getPatternId(): Int? {
        // Dropping focus before reading means the next tap into the field fires the focus listener
        // and clears the text.
        binding.editText.clearFocus()

        val value = binding.editText.text.toString()

        // isDigitsOnly is true for an empty string, hence the separate isEmpty check; toIntOrNull
        // rejects digit strings too large for Int, e.g. "99999999999" passes the digit test but
        // yields null.
        if (!TextUtils.isDigitsOnly(value) || value.isEmpty() || value.toIntOrNull() == null) {
            requireActivity().showToast(getString(R.string.pattern_error))
            return null
        }

        return value.toInt()
    }

    companion object {
        fun newInstance(): PatternFragment {
            return PatternFragment()
        }
    }
}
