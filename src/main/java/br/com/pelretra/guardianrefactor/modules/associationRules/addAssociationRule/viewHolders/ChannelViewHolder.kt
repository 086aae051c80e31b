/*
 * Shows one selectable channel tile with the channel's name, a cached snapshot image and a button
 * that asks the device for a fresh snapshot. bind fills the tile from a ChannelListItem. A tap or
 * long press is passed to the listener, whose boolean answer becomes the item's selected state
 * before the row is redrawn. The canSelectChannel flag is shared by every handler: it turns false
 * once the listener grants a snapshot update, and it turns true again, with a call to
 * onSnapshotUpdated, on every way the update ends, unbind included. The shown bitmap is kept in
 * snapshotImage and recycled before it is replaced or when the holder is unbound.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemChannelToSelectBinding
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
    private val listener: ChannelsListInterface,
) : RecyclerView.ViewHolder(binding.root), Unbindable {
    /**
     * Subscription for the cached snapshot load. It is disposed before each new load, so a late
     * result meant for an earlier item cannot reach this reused view.
     */
    private var bitmapDisposable: Disposable? = null
    /**
     * Bitmap currently on screen, kept so it can be recycled when it is replaced or the holder is
     * unbound.
     */
    private var snapshotImage: Bitmap? = null
    private var updateSnapshotDisposable: Disposable? = null
    /**
     * False while a snapshot update granted by the listener is running. It blocks selection and
     * stops updateSelectedState from changing the update button's visibility.
     */
    private var canSelectChannel = true

    fun bind(item: ChannelListItem) {
        setChannelNameChip(item)
        setSnapshot(item)
        updateSelectedState(item.isSelected)
        setupListeners(item)
        // Hides any progress bar left over from an item that this recycled view showed before.
        binding.loadingProgressBar.visibility = View.GONE
    }

    fun updateSelectedState(isSelected: Boolean) {
        binding.whiteView.visibility = if (isSelected) View.VISIBLE else View.GONE
        binding.iconCheck.visibility = if (isSelected) View.VISIBLE else View.GONE
        // While an update runs, the button is hidden by updateChannelThumbnail, so a selection
        // change must not show it again.
        if (canSelectChannel) binding.updateSnapshotButton.visibility =
            if (isSelected) View.GONE else View.VISIBLE
    }

    private fun setChannelNameChip(item: ChannelListItem) {
        item.channelPair.run {
            val channel = VideoManager.getChannel(deviceId, channelIndex)
            // A channel that VideoManager cannot find shows an empty name.
            binding.channelNameChip.text = channel?.run { name } ?: ""
        }
    }

    private fun setSnapshot(item: ChannelListItem) {
        with(binding.channelImage) {
            bitmapDisposable?.dispose()
            // On success the previous bitmap is recycled and the new one is stretched to fill the
            // view. On failure the no-snapshot drawable is shown centred and scaled down to fit.
            bitmapDisposable = DiskLruImageCache.getBitmapForChannel(item.channelPair).subscribe(
                { bitmap ->
                    recycleCurrentBitmap()
                    snapshotImage = bitmap
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageBitmap(snapshotImage)
                },
                {
                    setImageResource(R.drawable.ic_no_snapshot)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                },
            )
        }
    }

    private fun setupListeners(item: ChannelListItem) {
        binding.channelImage.run {
            setOnClickListener {
                if (canSelectChannel) {
                    // The listener decides the new selection state. The row is notified without a
                    // payload, so bind runs again in full.
                    item.isSelected = listener.onClickChannel(item.channelPair)
                    bindingAdapter?.notifyItemChanged(absoluteAdapterPosition)
                } else itemView.context.showToast(itemView.context.getString(R.string.wait_snapshot_sync))
            }
            setOnLongClickListener {
                if (canSelectChannel) {
                    item.isSelected = listener.onHoldChannel(item.channelPair)
                    bindingAdapter?.notifyItemChanged(absoluteAdapterPosition)
                } else itemView.context.showToast(itemView.context.getString(R.string.wait_snapshot_sync))
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
        binding.updateSnapshotButton.setOnClickListener {
            // A false answer refuses the update and only shows a message. A true answer is a grant
            // that each ending path below hands back through onSnapshotUpdated.
            if (listener.onUpdateSnapshotClicked()) {
                canSelectChannel = false
                updateChannelThumbnail(item)
            } else itemView.context.showToast(itemView.context.getString(R.string.wait_snapshot_sync))
        }
    }

    private fun updateChannelThumbnail(item: ChannelListItem) {
        item.channelPair.run {
            val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)
            // With no device, the grant is handed back at once and selection is enabled again.
            if (videoDevice == null) {
                listener.onSnapshotUpdated()
                itemView.context.showToast(itemView.context.getString(R.string.update_snapshot_error))
                canSelectChannel = true
                return
            }
            binding.updateSnapshotButton.visibility = View.GONE
            binding.loadingProgressBar.visibility = View.VISIBLE
            updateSnapshotDisposable?.dispose()
            // The snapshot operation runs on the io scheduler, and its result is handled on the
            // main thread because both handlers change views.
            updateSnapshotDisposable = videoDevice?.channelOperation(
                ChannelOperation.GET_SNAPSHOT,
                channelIndex,
            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                updateSnapshotDisposable?.dispose()
                // Reloads the picture through DiskLruImageCache after the operation completes,
                // then marks the device id in VideoManager.needToSyncSnapshotList.
                loadChannelThumbnail(item.channelPair)
                binding.updateSnapshotButton.visibility = View.VISIBLE
                binding.loadingProgressBar.visibility = View.GONE
                with(videoDevice) {
                    VideoManager.needToSyncSnapshotList.add(
                        videoDevice.getId,
                    )
                }
                listener.onSnapshotUpdated()
                canSelectChannel = true
            }, {
                updateSnapshotDisposable?.dispose()
                listener.onSnapshotUpdated()
                binding.updateSnapshotButton.visibility = View.VISIBLE
                binding.loadingProgressBar.visibility = View.GONE
                itemView.context.showToast(itemView.context.getString(R.string.update_snapshot_error))
                canSelectChannel = true
            })
        }
    }

    /**
     * Works like setSnapshot, except that on failure the drawable is centred without scaling.
     */
    private fun loadChannelThumbnail(channelPair: ChannelPair) {
        with(binding.channelImage) {
            bitmapDisposable?.dispose()
            bitmapDisposable = DiskLruImageCache.getBitmapForChannel(channelPair).subscribe(
                { bitmap ->
                    recycleCurrentBitmap()
                    snapshotImage = bitmap
                    scaleType = ImageView.ScaleType.FIT_XY
                    binding.channelImage.setImageBitmap(snapshotImage)
                },
                {
                    scaleType = ImageView.ScaleType.CENTER
                    setImageDrawable(
                        AppCompatResources.getDrawable(
                            itemView.context,
                            R.drawable.ic_no_snapshot,
                        ),
                    )
                },
            )
        }
    }

    private fun recycleCurrentBitmap() {
        // The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
        binding.channelImage.setImageBitmap(null)
        snapshotImage?.recycle()
        snapshotImage = null
    }

    /**
     * Called by the adapter when the view is recycled or fails to recycle. An update that is still
     * running is cancelled and its grant is handed back, so the listener always gets
     * onSnapshotUpdated.
     */
    override fun unbind() {
        bitmapDisposable?.dispose()
        if (!canSelectChannel) {
            updateSnapshotDisposable?.dispose()
            listener.onSnapshotUpdated()
            canSelectChannel = true
        }
        recycleCurrentBitmap()
    }
}
