/*
 * Turns taps on seven buttons into PTZ on-screen-display menu commands: each click listener passes
 * one fixed PtzCommand to ptzHandleOsdMenu on the PlaybackViewModel, and the fragment holds no
 * state beyond the binding and that view model.
 */
package br.com.pelretra.guardianrefactor.modules.ptz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.databinding.FragmentPtzOsdBinding
import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel

class OsdMenuFragment : Fragment() {

    private lateinit var binding: FragmentPtzOsdBinding
    private lateinit var viewModel: PlaybackViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        binding = FragmentPtzOsdBinding.inflate(layoutInflater, container, false)
        // Scoped to the activity, so this fragment and the other PTZ fragments that do the same
        // get one shared view model instance.
        viewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)
        // Must run after both lateinit fields are set, since the listeners use binding now and
        // viewModel on each click.
        setupListeners()
        return binding.root
    }

    private fun setupListeners() {
        binding.enterOsdMenuButton.setOnClickListener {
            viewModel.ptzHandleOsdMenu(PtzCommand.MENU_OPEN)
        }

        binding.exitOsdMenuButton.setOnClickListener {
            viewModel.ptzHandleOsdMenu(PtzCommand.MENU_CLOSE)
        }

        binding.menuOsdOk.setOnClickListener {
            viewModel.ptzHandleOsdMenu(PtzCommand.MENU_OK)
        }

        binding.menuOsdArrowUp.setOnClickListener {
            viewModel.ptzHandleOsdMenu(PtzCommand.MENU_UP)
        }

        binding.menuOsdArrowDown.setOnClickListener {
            viewModel.ptzHandleOsdMenu(PtzCommand.MENU_DOWN)
        }

        binding.menuOsdArrowRight.setOnClickListener {
            viewModel.ptzHandleOsdMenu(PtzCommand.MENU_RIGHT)
        }

        binding.menuOsdArrowLeft.setOnClickListener {
            viewModel.ptzHandleOsdMenu(PtzCommand.MENU_LEFT)
        }

    }

    companion object {
        fun newInstance(): OsdMenuFragment {
            return OsdMenuFragment()
        }
    }
}
