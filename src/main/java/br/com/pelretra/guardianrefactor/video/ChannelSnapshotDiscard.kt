package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap

/**
 * onNext handler for getChannelSnapshot(); the snapshot is ignored.
 * Stateless singleton.
 */
internal object ChannelSnapshotDiscard : (Pair<Int?, Bitmap?>) -> Unit {
    /**
     * Empty body; every emitted snapshot, null or not, is dropped.
     */
    override fun invoke(snapshot: Pair<Int?, Bitmap?>) {}
}
