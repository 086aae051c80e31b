/*
 * Shows the speed list in a Material alert dialog whose host activity must implement
 * SelectSpeedListener. newInstance stores the current speed in the arguments bundle.
 * onCreateDialog inflates the layout, builds the adapter from that speed and the activity
 * listener, then wraps the root view. Tapping a row reports the speed and then dismisses the
 * dialog through the adapter's callback.
 */
package br.com.pelretra.guardianrefactor.modules.video.videoControls

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogVideoAdvanceBinding
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class VideoAdvanceDialog : AppCompatDialogFragment() {

    private lateinit var binding: DialogVideoAdvanceBinding
    /**
     * Resolved on first use inside setupRecyclerView, so a host that does not implement the
     * interface fails there with a ClassCastException.
     */
    private val listener by lazy { activity as SelectSpeedListener }
    private lateinit var videoAdvanceAdapter: VideoAdvanceAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = activity?.let { activity ->
        setupView()
        setupRecyclerView()
        val builder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_App_MaterialAlertDialog)
        builder.setView(binding.root).create()
    } ?: throw IllegalArgumentException("Activity cannot be null")

    private fun setupView() {
        binding = DialogVideoAdvanceBinding.inflate(LayoutInflater.from(context))
    }

    private fun setupRecyclerView() {
        // Falls back to X1 when the arguments or the key are absent, for example when the dialog
        // is built without newInstance.
        val speed = arguments?.getParcelable<PlaybackSpeed>(SELECTED_SPEED) ?: PlaybackSpeed.X1
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        videoAdvanceAdapter = VideoAdvanceAdapter(listener, speed) {
            dismissDialog()
        }

        binding.rvVideoAdvance.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = videoAdvanceAdapter
        }
    }

    private fun dismissDialog() {
        dismiss()
    }

    companion object {

        const val TAG = "VideoAdvanceBottomSheet"
        private const val SELECTED_SPEED = "SelectedSpeed"

        fun newInstance(selectedSpeed: PlaybackSpeed) : VideoAdvanceDialog = VideoAdvanceDialog().apply {
            val bundle = Bundle().apply {
                putParcelable(SELECTED_SPEED,selectedSpeed)
            }
            arguments = bundle
        }
    }
}
