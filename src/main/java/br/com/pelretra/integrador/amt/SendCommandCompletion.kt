/*
 * Wraps a command's response callback so that a completed command is logged as hex before the
 * reply is passed on unchanged.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper
import br.com.pelretra.integrador.amt.utils.toHexString
import timber.log.Timber

class SendCommandCompletion(
    private val command: IntArray,
    private val callback: (IntArray) -> Unit
) : ((IntArray) -> Unit) {

    override fun invoke(it: IntArray) {
        // Empty or all-zero replies skip the log line, but the callback below still runs for them.
        if (it.isNotEmpty() && it.any { value -> value != 0 }) {
            Timber.tag("Command")
                .d("Completed: ${command.map { value -> IntegerWrapper(value).value }.toHexString()}")
        }
        callback(it)
    }
}
