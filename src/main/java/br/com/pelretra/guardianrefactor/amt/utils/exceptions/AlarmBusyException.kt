/*
 * Signals that the device is already connected, reusing the cant-send-command user message.
 */
package br.com.pelretra.guardianrefactor.amt.utils.exceptions

import br.com.pelretra.guardianrefactor.R

class AlarmBusyException : AlarmException("Device already connected", R.string.cant_send_command)
