package br.com.pelretra.integrador.amt

/**
 * Occurs when fails to request alarm status
 */
class AlarmRequestStatusException : Throwable {

    /**
     * This extends Throwable, not Exception, so catch (e: Exception) does not catch it.
     */
    constructor(message: String, ex: Throwable) : super(message, ex)
    constructor(message: String) : super(message)
    constructor(ex: Throwable) : super(ex)
}
