/*
 * Shows one channel tile in the mosaic editor. bind hooks the visibility icon to the listener,
 * then sets the name chip, content ids, show/hide state and a thumbnail loaded asynchronously from
 * the disk image cache. The pending subscription and the bitmap it delivered are kept as state
 * shared across binds. A rebind or unbind first disposes the pending load and recycles the old
 * bitmap, so a reused holder does not keep showing the previous channel's image.
 */
package br.com.pelretra.guardianrefactor.modules.video.editMosaic.viewHolders

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemEditMosaicVhBinding
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.EditMosaicItemListener
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicAdapterItem
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicChannelItem
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import io.reactivex.rxjava3.disposables.Disposable

class EditMosaicItemViewHolder(
    private val binding: ItemEditMosaicVhBinding,
    private val listener: EditMosaicItemListener
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    /**
     * Pending thumbnail load; it is disposed before each new load and on unbind so that a result
     * from an earlier bind is not delivered.
     */
    private var bitmapDisposable: Disposable? = null
    /**
     * Bitmap currently shown, kept so it can be recycled when it is replaced or unbound.
     */
    private var image: Bitmap? = null

    fun bind(item: EditMosaicAdapterItem) {
        setupListeners()
        // When channelInfo is null only the click listener is set; the name, icon and thumbnail
        // stay as they were.
        item.channelInfo?.let {
            setupContentIds(it)
            setupView(it)
        }
    }

    private fun setupListeners() {
        binding.iconChannelVisibility.setOnClickListener {
            // The position is read at click time, not at bind time, so it follows moves made after
            // binding.
            listener.onChangeChannelVisibility(absoluteAdapterPosition)
        }
    }

    private fun setupContentIds(item: EditMosaicChannelItem) {
        ContentDescriptionValues.setContentId(
            binding.channelImage,
            "CHANNEL",
            item.channelIndex.toString()
        )

        ContentDescriptionValues.setContentId(
            binding.iconChannelVisibility,
            "HIDE_SHOW_CHANNEL_ICON",
            absoluteAdapterPosition.toString()
        )
    }

    private fun setupView(item: EditMosaicChannelItem) {
        binding.channelNameChip.text = item.channelName
        // The item stores visibility, but updateState takes the inverse: a hidden channel gets the
        // hide icon and the white overlay.
        updateState(!item.isVisible)
        setupThumb(item)
    }

    private fun updateState(isHidden: Boolean) {
        val iconRes = if (isHidden) R.drawable.ic_channel_hide else R.drawable.ic_channel_show
        binding.whiteView.isVisible = isHidden

        binding.iconChannelVisibility.setImageResource(iconRes)
    }

    private fun setupThumb(channel: EditMosaicChannelItem) {
        // Cancel the earlier load and free its bitmap before subscribing again.
        bitmapDisposable?.dispose()
        recycleBitmap()

        val channelImage = binding.channelImage
        bitmapDisposable = DiskLruImageCache.getBitmapForChannel(
            ChannelPair(channel.deviceId, channel.channelIndex)
        ).subscribe({
            // Disposing inside the callback ends the subscription after its first result.
            bitmapDisposable?.dispose()
            image = it
            channelImage.scaleType = ImageView.ScaleType.FIT_XY
            channelImage.setImageBitmap(image)
        }, {
            bitmapDisposable?.dispose()
            // A failed load shows the centered placeholder drawable instead of a stretched image.
            setNoImage()
        })
    }

    private fun setNoImage() {
        binding.channelImage.run {
            scaleType = ImageView.ScaleType.CENTER
            setImageDrawable(
                AppCompatResources.getDrawable(itemView.context, R.drawable.ic_no_snapshot)
            )
        }
    }

    private fun recycleBitmap() {
        // The bitmap is detached from the ImageView before it is recycled, so the view never draws
        // a recycled bitmap.
        binding.channelImage.setImageBitmap(null)
        image?.recycle()
        image = null
    }

    override fun unbind() {
        bitmapDisposable?.dispose()
        // Clearing the reference stops a later setupThumb from disposing the same subscription
        // again.
        bitmapDisposable = null
        recycleBitmap()
    }
}
