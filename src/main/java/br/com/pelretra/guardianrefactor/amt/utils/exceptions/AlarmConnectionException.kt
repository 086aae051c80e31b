/*
 * Signals a failed device connection; the empty constructor supplies defaults, and the other takes
 * a custom message and resource.
 */
package br.com.pelretra.guardianrefactor.amt.utils.exceptions

import br.com.pelretra.guardianrefactor.R

class AlarmConnectionException : AlarmException {
    constructor() : super("Can't connect with device", R.string.cant_connect_with_device)
    constructor(message: String, messageResource: Int) : super(message, messageResource)
}
