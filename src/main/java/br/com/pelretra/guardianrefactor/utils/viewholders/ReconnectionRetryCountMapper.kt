/*
 * Narrows Long counts to Int by truncation; out-of-range values wrap.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

object ReconnectionRetryCountMapper : ((Long) -> Int) {
    override fun invoke(value: Long) = value.toInt()
}
