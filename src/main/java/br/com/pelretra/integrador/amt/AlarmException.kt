/*
 * Exception that carries an optional numeric code together with a message taken from Android
 * string resources through the application context.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.IntegradorApplication

class AlarmException : Exception {
    var code: Int? = null
        private set

    constructor(message: String) : super(message)
    constructor(messageResource: Int) : super(IntegradorApplication.applicationContext().getString(messageResource))
    /**
     * A null messageResource gives the exception a null message, while the code is still stored.
     */
    constructor(code: Int?, messageResource: Int?)
            : super(messageResource?.let {
        IntegradorApplication.applicationContext().getString(it)
    }) {
        this.code = code
    }
    constructor(code: Int?, messageResource: Int, cause: Throwable)
            : super(IntegradorApplication.applicationContext().getString(messageResource), cause) {
        this.code = code
    }
}
