/*
 * Binds one child row of an expandable list, showing a video device's cameras in a two-column grid
 * through a reusable adapter. Call setup, which sets the highlighted id before the device so that
 * the device setter passes the current id to the adapter.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.utils.adapters.VideoGridAdapter
import br.com.pelretra.integrador.utils.decorators.GridSpacingItemDecoration
import br.com.pelretra.integrador.utils.helpers.ViewHelper
import br.com.pelretra.integrador.utils.listeners.CameraSelectionListener

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder

class VideoGridViewHolder(itemView: View) : ChildViewHolder(itemView) {
    val adapter = VideoGridAdapter()

    var videoDevice: VideoDevice? = null
        set(value) {
            field = value
            // A null device or camera list gives an empty grid, and cameras are ordered by
            // channel, so channels 3, 1, 2 show as 1, 2, 3.
            adapter.items = value?.cameras?.toList()?.sortedBy { it?.channel } ?: listOf()
            adapter.selectedId = selectedId
            itemView.findViewById<RecyclerView>(R.id.videoGridRecyclerView).adapter = adapter
            // A recycled holder is bound again, so this check stops the spacing decoration from
            // being added again on every bind.
            if (itemView.findViewById<RecyclerView>(R.id.videoGridRecyclerView).itemDecorationCount == 0)
                itemView.findViewById<RecyclerView>(R.id.videoGridRecyclerView).addItemDecoration(
                    GridSpacingItemDecoration(2, ViewHelper.dipToPx(16, itemView.context), false)
                )
            itemView.findViewById<RecyclerView>(R.id.videoGridRecyclerView).layoutManager =
                GridLayoutManager(itemView.context, 2)
        }

    private var selectedId: Int? = null
        set(value) {
            field = value
            adapter.selectedId = field
        }

    var selectedCameras: List<Camera> = emptyList()
        get() {
            return field
        }

        // Only forwards the selection to the adapter; the backing field is not updated.
        set(value) {
            adapter.selectedCameras = value
        }

    fun setup(
        listener: CameraSelectionListener,
        device: VideoDevice?,
        selectedId: Int?,
        selectedCameras: List<Camera>
    ) {
        // This must come before the device is set, because the device setter reads selectedId.
        this.selectedId = selectedId
        this.videoDevice = device
        this.selectedCameras = selectedCameras
        adapter.listener = listener
    }
}
