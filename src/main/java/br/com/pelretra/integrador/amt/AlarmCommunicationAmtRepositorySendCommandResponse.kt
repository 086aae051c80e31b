/*
 * Wraps a response callback so the sent command is logged as hex under the Timber tag "Command"
 * before the response is passed on.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper
import br.com.pelretra.integrador.amt.utils.toHexString
import timber.log.Timber

internal class AlarmCommunicationAmtRepositorySendCommandResponse(
    private val command: IntArray,
    private val callback: (IntArray) -> Unit,
) : (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        // Only log the command when the response holds at least one non-zero value
        if (response.isNotEmpty() && response.any { it != 0 }) {
            Timber.tag("Command").d("Completed: ${
                command
                    .map { IntegerWrapper(it).value }
                    .toHexString()
            }")
        }
        // Runs whether or not logging happened, so empty and all-zero responses still reach the
        // callback.
        callback(response)
    }
}
