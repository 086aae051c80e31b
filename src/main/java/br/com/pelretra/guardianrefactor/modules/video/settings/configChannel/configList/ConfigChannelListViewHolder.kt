package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configList

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemConfigChannelListBinding
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import io.reactivex.rxjava3.disposables.Disposable

/**
 * One row: channel name, cached snapshot and click handling.
 */
class ConfigChannelListViewHolder(
    private val binding: ItemConfigChannelListBinding,
    private val listener: ConfigChannelListListener
) : RecyclerView.ViewHolder(binding.root) {

    //region channel pair reference

    private lateinit var channelPair: ChannelPair
    //endregion

    //region bitmap references

    private var bitmapDisposable: Disposable? = null
    /**
     * Kept so the bitmap from the previous bind can be recycled when the holder is reused.
     */
    private var image: Bitmap? = null
    //endregion

    //region bind view holder

    fun bind(channel: ChannelModel) {

        // setting channel pair reference
        channelPair = ChannelPair(channel.deviceId, channel.index)

        // setting name and snapshot
        setupView(channel.name)

        // setting listener
        setupListener()
    }
    //endregion

    //region press listener

    private fun setupListener() {

        // channelPair is read when the click happens, so it always matches the latest bind.
        binding.root.setOnClickListener {

            // running the listener interface
            listener.onChannelClicked(channelPair)
        }
    }
    //endregion

    //region view

    private fun setupView(name: String) {

        // setting the channel name
        binding.channelName.text = name

        // getting the image view reference
        val snapshotImageView = binding.snapshotImage

        // disposing the bitmap while loading another one
        bitmapDisposable?.dispose()

        // recycling the image
        recycleBitmap()

        // getting bitmap observable
        val bitmap = DiskLruImageCache.getBitmapForChannel(channelPair)

        // reading the bitmap
        bitmapDisposable = bitmap.subscribe(
            { bitmapGot ->
                // setting bitmap
                image = bitmapGot
                // The bitmap is kept in image so the next bind can recycle it.
                snapshotImageView.setImageBitmap(image)
                // FIT_XY stretches the snapshot to fill the view.
                snapshotImageView.scaleType = ImageView.ScaleType.FIT_XY
            },
            {
                // Any error from the cache shows the placeholder icon.
                snapshotImageView.setImageResource(R.drawable.ic_no_snapshot_outlined)
                // CENTER_INSIDE keeps the icon from being stretched like a snapshot.
                snapshotImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
        )
    }

    /**
     * The view is cleared before recycling so it never draws a recycled bitmap.
     */
    private fun recycleBitmap() {

        // clearing image view
        binding.snapshotImage.setImageBitmap(null)

        // recycling bitmap
        image?.recycle()
        // Nulling it keeps a second call from recycling the same bitmap again.
        image = null
    }
    //endregion
}
