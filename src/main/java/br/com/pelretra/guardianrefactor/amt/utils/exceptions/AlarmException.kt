/*
 * Base alarm error that pairs a log message with a displayable string resource.
 */
package br.com.pelretra.guardianrefactor.amt.utils.exceptions

import androidx.annotation.StringRes

abstract class AlarmException(
    message: String,
    @StringRes val messageResource: Int
) : Exception(message)
