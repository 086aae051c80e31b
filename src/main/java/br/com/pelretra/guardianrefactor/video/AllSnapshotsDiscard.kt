package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap

/**
 * onNext handler for getAllSnapshots(); the snapshots are ignored.
 *
 * Captures nothing, so a single instance is used.
 */
internal object AllSnapshotsDiscard : (Pair<Int?, Bitmap?>) -> Unit {
    /**
     * Empty body; every emitted snapshot, null or not, is dropped.
     */
    override fun invoke(snapshot: Pair<Int?, Bitmap?>) { }
}
