/*
 * Shows one channel tile in the channel-selection list, with the channel name, its cached snapshot
 * and a selected overlay. A tap or long press selects the channel, and a button asks the device
 * for a fresh snapshot. The tap and long-press handlers ask the listener for the new selection
 * state, store it on the item and ask the adapter to redraw the row. A snapshot update runs the
 * device's GET_SNAPSHOT operation on an IO thread and then reloads the tile from the disk cache.
 * The holder owns the bitmap it shows and recycles it before replacing it and on unbind.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.viewHolders

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemChannelToSelectBinding
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelListItem
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ChannelViewHolder(
    private val binding: ItemChannelToSelectBinding,
    private val listener: ChannelsListInterface
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    /**
     * Cache load now filling the image. It is disposed before each new load so that a late result
     * for an earlier item cannot overwrite a reused row.
     */
    private var bitmapDisposable: Disposable? = null
    /**
     * Kept so the shown bitmap can be recycled when it is replaced or when the row is unbound.
     */
    private var snapshotImage: Bitmap? = null
    /**
     * Running GET_SNAPSHOT call. Unbind treats a subscription that is not yet disposed as an
     * update still in progress.
     */
    private var updateSnapshotDisposable: Disposable? = null

    // False while a snapshot update is running; selection is blocked meanwhile
    private var canSelectChannel = true


    /**
     * The loading bar is hidden last because a reused row may still show it from an update started
     * for an earlier item.
     */
    fun bind(item: ChannelListItem) {
        setChannelNameChip(item)
        setSnapshot(item)
        updateSelectedState(item.isSelected)
        setupListeners(item)
        binding.loadingProgressBar.visibility = View.GONE
    }

    /**
     * The update button appears only on unselected tiles. During an update it is left hidden so it
     * doesn't reappear over the progress bar.
     */
    fun updateSelectedState(isSelected: Boolean) {
        binding.whiteView.isVisible = isSelected
        binding.iconCheck.isVisible = isSelected
        if (canSelectChannel) {
            binding.updateSnapshotButton.isVisible = !isSelected
        }
    }

    private fun setChannelNameChip(item: ChannelListItem) {
        val channel = VideoManager.getChannel(
            item.channelPair.deviceId, item.channelPair.channelIndex
        )

        // An unknown channel shows an empty chip.
        val name = channel?.name ?: ""
        binding.channelNameChip.text = name
    }

    /**
     * On a cache miss or error, the no-snapshot icon is shown centred inside the view rather than
     * stretched with FIT_XY.
     */
    private fun setSnapshot(item: ChannelListItem) {
        val channelImage = binding.channelImage
        bitmapDisposable?.dispose()
        bitmapDisposable = DiskLruImageCache.getBitmapForChannel(item.channelPair)
            .subscribe({ bitmap ->
                recycleCurrentBitmap()
                snapshotImage = bitmap
                channelImage.scaleType = ImageView.ScaleType.FIT_XY
                channelImage.setImageBitmap(snapshotImage)
            }, {
                channelImage.setImageResource(R.drawable.ic_no_snapshot)
                channelImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
            })
    }

    private fun setupListeners(item: ChannelListItem) {
        binding.channelImage.setOnClickListener {
            if (canSelectChannel) {
                // The listener returns the new selection state. Storing it on the item lets the
                // redraw that notifyItemChanged triggers show the overlay and check icon.
                item.isSelected = listener.onClickChannel(item.channelPair)
                bindingAdapter?.notifyItemChanged(absoluteAdapterPosition)
            } else {
                itemView.context.showToast(
                    itemView.context.getString(R.string.wait_snapshot_sync)
                )
            }
        }

        binding.channelImage.setOnLongClickListener {
            if (canSelectChannel) {
                item.isSelected = listener.onHoldChannel(item.channelPair)
                bindingAdapter?.notifyItemChanged(absoluteAdapterPosition)
            } else {
                itemView.context.showToast(
                    itemView.context.getString(R.string.wait_snapshot_sync)
                )
            }
            // Returning true consumes the long press, so the plain click handler doesn't also run.
            true
        }

        binding.updateSnapshotButton.setOnClickListener {
            // A false result means an update may not start now. Only a toast is shown and
            // selection stays enabled.
            if (listener.onUpdateSnapshotClicked()) {
                // Selection is blocked before the update starts. Every way the update ends turns
                // selection back on.
                canSelectChannel = false
                updateChannelThumbnail(item)
            } else {
                itemView.context.showToast(
                    itemView.context.getString(R.string.wait_snapshot_sync)
                )
            }
        }
    }

    /**
     * Each way out calls listener.onSnapshotUpdated exactly once: an unknown device, success and
     * error. When the device is unknown, it returns before any view changes.
     */
    private fun updateChannelThumbnail(item: ChannelListItem) {
        val channelPair = item.channelPair
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(channelPair.deviceId)
        if (videoDevice == null) {
            listener.onSnapshotUpdated()
            itemView.context.showToast(
                itemView.context.getString(R.string.update_snapshot_error)
            )
            canSelectChannel = true
            return
        }
        binding.updateSnapshotButton.visibility = View.GONE
        binding.loadingProgressBar.visibility = View.VISIBLE
        // A still-running earlier update is dropped before a new one starts.
        updateSnapshotDisposable?.dispose()
        updateSnapshotDisposable = videoDevice?.channelOperation(
            ChannelOperation.GET_SNAPSHOT, channelPair.channelIndex
        )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            // Disposing its own subscription marks the update as finished, so a later unbind won't
            // report it to the listener a second time.
            updateSnapshotDisposable?.dispose()
            loadChannelThumbnail(channelPair)
            binding.updateSnapshotButton.visibility = View.VISIBLE
            binding.loadingProgressBar.visibility = View.GONE
            VideoManager.needToSyncSnapshotList.add(videoDevice.getId)
            listener.onSnapshotUpdated()
            canSelectChannel = true
        }, {
            updateSnapshotDisposable?.dispose()
            listener.onSnapshotUpdated()
            binding.updateSnapshotButton.visibility = View.VISIBLE
            binding.loadingProgressBar.visibility = View.GONE
            itemView.context.showToast(
                itemView.context.getString(R.string.update_snapshot_error)
            )
            canSelectChannel = true
        })
    }

    /**
     * Differs from setSnapshot only on error, where the icon is drawn unscaled with CENTER.
     */
    private fun loadChannelThumbnail(channelPair: ChannelPair) {
        val channelImage = binding.channelImage
        bitmapDisposable?.dispose()
        bitmapDisposable = DiskLruImageCache.getBitmapForChannel(channelPair)
            .subscribe({ bitmap ->
                recycleCurrentBitmap()
                snapshotImage = bitmap
                channelImage.scaleType = ImageView.ScaleType.FIT_XY
                binding.channelImage.setImageBitmap(snapshotImage)
            }, {
                channelImage.scaleType = ImageView.ScaleType.CENTER
                channelImage.setImageDrawable(
                    AppCompatResources.getDrawable(
                        itemView.context, R.drawable.ic_no_snapshot
                    )
                )
            })
    }

    private fun recycleCurrentBitmap() {
        // The view is cleared first so it never draws a bitmap that has already been recycled.
        binding.channelImage.setImageBitmap(null)

        snapshotImage?.recycle()
        snapshotImage = null
    }

    /**
     * Frees the snapshot bitmap held for this row and ends any snapshot update still running.
     */
    override fun unbind() {
        // Only an undisposed subscription means an update is still running. The success and error
        // paths have already notified the listener.
        updateSnapshotDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                listener.onSnapshotUpdated()
            }
        }
        updateSnapshotDisposable = null
        canSelectChannel = true
        recycleCurrentBitmap()
    }
}
