/*
 * Wraps a response callback so the command's hex form is logged before the reply is passed on
 * unchanged.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.utils.toHexString

import timber.log.Timber

internal class CommandResponseCallback(
    private val data: IntArray,
    private val callback: (IntArray) -> Unit
) : (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        // Completion is only logged when the response carries a non-zero value
        if (response.isNotEmpty()) {
            if (response.any { it.toInt() != 0 }) {
                Timber.tag("AMT8000Repo").d("Command Completed: ${data.toList().toHexString()}")
            }
        }
        // The wrapped callback runs for every reply, including empty or all-zero ones.
        callback.invoke(response)
    }
}
