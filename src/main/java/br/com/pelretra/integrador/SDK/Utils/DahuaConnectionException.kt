/*
 * Exception that carries a ConnectionError and uses that error's localized messageResource string
 * as its message.
 */
package br.com.pelretra.integrador.SDK.Utils

import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.SDK.Models.ConnectionError

class DahuaConnectionException(val connectionError: ConnectionError): Exception(IntegradorApplication.applicationContext().getString(connectionError.messageResource))
