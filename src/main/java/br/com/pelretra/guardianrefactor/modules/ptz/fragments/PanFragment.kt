/*
 * Offers start and stop buttons for PTZ pan: setupView labels both buttons by inserting the
 * panoramic string into shared start and stop format strings, and setupListeners sends PAN_START
 * or PAN_STOP to ptzHandlePan on the activity-scoped PlaybackViewModel.
 */
package br.com.pelretra.guardianrefactor.modules.ptz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentPtzPanBinding
import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel

class PanFragment : Fragment() {

    private lateinit var binding: FragmentPtzPanBinding
    private lateinit var viewModel: PlaybackViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentPtzPanBinding.inflate(layoutInflater, container, false)
        viewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)
        setupView()
        setupListeners()
        return binding.root
    }

    private fun setupView() {
        // PatternFragment fills the same format strings with a different argument, so only the
        // inserted noun changes between panels.
        val panoramic = getString(R.string.panoramic)
        binding.stopButton.text = getString(R.string.stop_with_args, panoramic)
        binding.startButton.text = getString(R.string.start_with_args, panoramic)
    }

    private fun setupListeners() {
        // No input is read here, so each click sends its command straight away with no validation
        // step.
        binding.stopButton.setOnClickListener {
            viewModel.ptzHandlePan(PtzCommand.PAN_STOP)
        }

        binding.startButton.setOnClickListener {
            viewModel.ptzHandlePan(PtzCommand.PAN_START)
        }
    }

    companion object {
        fun newInstance(): PanFragment {
            return PanFragment()
        }
    }
}
