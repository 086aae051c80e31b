package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap

/**
 * Maps a matched snapshot to (channelIndex, bitmap).
 * Used as the map in snapshot().
 */
internal class SnapshotResultMapper(
    private val channel: ChannelStream
) : (Triple<Int, Bitmap, Long>) -> Pair<Int?, Bitmap?> {
    /**
     * The index comes from the captured channel, not the snapshot; the login id is dropped.
     */
    override fun invoke(snapshot: Triple<Int, Bitmap, Long>): Pair<Int?, Bitmap?> =
        channel.index to snapshot.second
}
