/*
 * Shows one camera snapshot tile in a draggable grid and reports taps to a
 * CameraSelectionListener. setup resets the image to black and shows the spinner. It then takes
 * the thumbnail from the shared disk cache when present; otherwise it starts a load through
 * loadSnapshot and keeps the returned target so clear can cancel it. In editing mode taps are
 * ignored and a channel overlay is shown. clear stops a running load and drops the camera. The
 * drag flag methods meet the advrecyclerview draggable holder contract.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.cache.DiskLruImageCache
import br.com.pelretra.integrador.utils.extensions.loadSnapshot
import br.com.pelretra.integrador.utils.listeners.CameraSelectionListener

import com.bumptech.glide.request.target.ViewTarget
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemViewHolder

class SelectableVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    DraggableItemViewHolder {
    private var snapshotTarget: ViewTarget<ImageView, Drawable>? = null

    var camera: Camera? = null

    private var dragStateFlags: Int? = null

    fun setup(
        listener: CameraSelectionListener?,
        camera: Camera?,
        isCameraSelected: Boolean = false,
        isEditing: Boolean = false
    ) {
        this.camera = camera

        if (isEditing) {
            // An empty listener keeps the row clickable but ignores taps, while the long-press
            // handler is removed entirely.
            itemView.setOnClickListener { }
            itemView.setOnLongClickListener(null)
        } else {
            itemView.setOnClickListener {
                camera?.let { listener?.onCameraClicked(it) }
            }

            itemView.setOnLongClickListener {
                camera?.let { listener?.onCameraLongClicked(it) }
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }


        // The image is reset to black before loading so a recycled tile does not show the previous
        // camera's picture while the new one loads.
        itemView.findViewById<ImageView>(R.id.videoImageView).setImageResource(R.color.black)

        itemView.findViewById<FrameLayout>(R.id.selectedCameraLayout).visibility = if (isCameraSelected) View.VISIBLE else View.GONE

        itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // On a cache hit the bitmap is set synchronously and the spinner is hidden at once. On a
        // miss the spinner stays until the loadSnapshot callback runs.
        if (DiskLruImageCache.getInstance().containsKey(camera?.thumbnailId)) {
            itemView.findViewById<ImageView>(R.id.videoImageView).setImageBitmap(
                DiskLruImageCache.getInstance().getBitmap(
                    camera?.thumbnailId
                )
            )
            itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        } else {
            snapshotTarget = itemView.findViewById<ImageView>(R.id.videoImageView).loadSnapshot(
                camera,
                {
                    itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
            )
        }

        itemView.findViewById<LinearLayout>(R.id.channelOverlay).visibility = if (isEditing) View.VISIBLE else View.GONE
        // Channels are shown one-based, so channel 0 is labelled "1".
        camera?.let { itemView.findViewById<TextView>(R.id.overlayLabel).text = itemView.context.getString(R.string.channel_label, (it.channel + 1).toString()) }
    }

    fun clear() {
        itemView.findViewById<ImageView>(R.id.videoImageView).setImageResource(R.color.black)

        // Only a request that is still running is cleared; finished requests are left alone.
        snapshotTarget?.request?.let {
            if (it.isRunning) {
                it.clear()
            }
        }

        camera = null
    }

    override fun getDragStateFlags(): Int {
        // The flags default to 0 until the drag library sets them.
        return dragStateFlags ?: 0
    }

    override fun setDragStateFlags(flags: Int) {
        dragStateFlags = flags
    }

    override fun getDragState() = DraggableItemState().apply { this.flags = dragStateFlags ?: 0 }
}
