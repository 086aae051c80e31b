package br.com.pelretra.guardianrefactor.modules.ptz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.databinding.FragmentPtzOsdBinding
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel

/**
 * Buttons for the on-screen menu of a PTZ camera. Each button sends one fixed code to the shared
 * playback ViewModel.
 */
class OsdMenuFragment : Fragment() {

    private lateinit var binding: FragmentPtzOsdBinding
    private lateinit var viewModel: PlaybackViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentPtzOsdBinding.inflate(layoutInflater, container, false)
        // The ViewModel is scoped to the activity, so these commands act on the same playback
        // state as the host screen.
        viewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)
        setupListeners()
        return binding.root
    }

    private fun setupListeners() {
        binding.enterOsdMenuButton.setOnClickListener {
            // The numeric codes are passed to ptzHandleOsdMenu unchanged; the mapping from button
            // to code lives only in these listeners.
            viewModel.ptzHandleOsdMenu(0)
        }

        binding.exitOsdMenuButton.setOnClickListener {
            viewModel.ptzHandleOsdMenu(1)
        }

        binding.menuOsdOk.setOnClickListener {
            viewModel.ptzHandleOsdMenu(2)
        }

        binding.menuOsdArrowUp.setOnClickListener {
            viewModel.ptzHandleOsdMenu(4)
        }

        binding.menuOsdArrowDown.setOnClickListener {
            viewModel.ptzHandleOsdMenu(5)
        }

        binding.menuOsdArrowRight.setOnClickListener {
            viewModel.ptzHandleOsdMenu(6)
        }

        binding.menuOsdArrowLeft.setOnClickListener {
            viewModel.ptzHandleOsdMenu(7)
        }

    }

    companion object {
        fun newInstance(): OsdMenuFragment {
            return OsdMenuFragment()
        }
    }
}
