/*
 * Exception whose message is the localized string of a P2PError, given directly or resolved from a
 * raw code.
 */
package br.com.pelretra.integrador.SDK.Models

import br.com.pelretra.integrador.IntegradorApplication

class P2PException : Exception {

    constructor(error: P2PError) :
            super(IntegradorApplication.applicationContext().getString(error.messageResource))

    constructor(errorCode: Int) : this(P2PError.from(errorCode))

}
