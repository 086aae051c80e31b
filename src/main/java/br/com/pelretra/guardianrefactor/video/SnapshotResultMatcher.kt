package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap

/**
 * Matches snapshots by command id and login id.
 * Used as the filter in snapshot().
 */
internal class SnapshotResultMatcher(
    private val cmdId: Int,
    private val loginId: Long
) : (Triple<Int, Bitmap, Long>) -> Boolean {
    /**
     * Both must match: a result with the same cmdId from another login is rejected.
     */
    override fun invoke(snapshot: Triple<Int, Bitmap, Long>): Boolean =
        snapshot.first == cmdId && snapshot.third == loginId
}
