/*
 * Pairs a caller-given reason with the fixed different-serial resource.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.R

class DifferentDeviceException(reason: String): VideoException(reason, R.string.different_serial_error_message)
