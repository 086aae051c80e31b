/*
 * Narrows a Long count to Int; values outside Int range wrap through toInt().
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

object ReconnectionCountMapper : (Long) -> Int {
    override fun invoke(value: Long): Int {
        return value.toInt()
    }
}
