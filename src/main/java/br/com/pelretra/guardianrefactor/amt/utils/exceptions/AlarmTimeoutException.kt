/*
 * Signals an unanswered request; it uses the timeout string resource unless a custom message and
 * resource are passed.
 */
package br.com.pelretra.guardianrefactor.amt.utils.exceptions

import br.com.pelretra.guardianrefactor.R

class AlarmTimeoutException : AlarmException {
    constructor() : super("Timeout response", R.string.timeout_connection)
    constructor(message: String, messageResource: Int) : super(message, messageResource)
}
