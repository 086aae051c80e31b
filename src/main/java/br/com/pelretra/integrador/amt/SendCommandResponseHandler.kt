package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper
import br.com.pelretra.integrador.amt.utils.toHexString
import timber.log.Timber

class SendCommandResponseHandler(private val command: IntArray, private val callback: (IntArray)-> Unit): (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        // Log the sent command only when the response carries a non-zero value
        if (response.any { it != 0 }) {
            Timber.tag("Command").d("Completed: ${command.map{ IntegerWrapper(it).value }.toHexString()}")
        }

        // The callback runs for every reply, including empty or all-zero ones that were not
        // logged.
        callback.invoke(response)
    }
}
