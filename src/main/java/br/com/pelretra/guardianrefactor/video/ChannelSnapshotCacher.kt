package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap

import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

/**
 * Caches the snapshot bitmap on disk by channel pair.
 * Used as a side effect in takeSnapshot().
 */
internal class ChannelSnapshotCacher(
    private val channel: ChannelStream
) : (Pair<Int?, Bitmap?>) -> Unit {
    override fun invoke(snapshot: Pair<Int?, Bitmap?>) {
        val bitmap = snapshot.second
        // Null bitmaps, such as those from the (null, null) fallback, are skipped.
        if (bitmap != null) {
            // The key uses the captured channel's index, not the pair's first value.
            val channelPair = ChannelPair(channel.deviceId, channel.index)
            DiskLruImageCache.putBitmapForChannel(channelPair, bitmap)
        }
    }
}
