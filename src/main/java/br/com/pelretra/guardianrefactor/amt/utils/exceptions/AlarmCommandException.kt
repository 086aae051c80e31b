/*
 * Signals a failed command send; the empty constructor supplies a default log text and string
 * resource.
 */
package br.com.pelretra.guardianrefactor.amt.utils.exceptions

import br.com.pelretra.guardianrefactor.R

class AlarmCommandException : AlarmException {
    constructor() : super("Can't send command to device", R.string.cant_send_command)
    constructor(message: String, messageResource: Int) : super(message, messageResource)
}
