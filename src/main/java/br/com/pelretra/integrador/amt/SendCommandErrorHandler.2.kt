package br.com.pelretra.integrador.amt

internal class SendCommandErrorHandler(private val errorCallback: ((Exception) -> Unit)?) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        // With no callback supplied, the exception is silently dropped.
        errorCallback?.invoke(it)
    }
}
