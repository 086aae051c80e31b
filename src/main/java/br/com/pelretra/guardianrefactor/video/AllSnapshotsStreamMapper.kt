package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap

import io.reactivex.rxjava3.core.ObservableSource

/**
 * Maps each channel to its snapshot stream in getAllSnapshots().
 *
 * Captures only the outer VideoDevice.
 */
internal class AllSnapshotsStreamMapper(
    private val device: VideoDevice
) : (ChannelStream) -> ObservableSource<out Pair<Int?, Bitmap?>> {
    override fun invoke(channel: ChannelStream): ObservableSource<out Pair<Int?, Bitmap?>> {
        // Delegates each channel to takeSnapshot and returns that stream as is, with no extra
        // handling.
        return device.takeSnapshot(channel)
    }
}
