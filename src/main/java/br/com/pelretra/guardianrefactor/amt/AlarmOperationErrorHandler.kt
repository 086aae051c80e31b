/*
 * Error callback for an alarm operation: when a pgm position was given, it passes the shared
 * success flag's current value to checkPgmSuccess; without a position the error is ignored.
 */
package br.com.pelretra.guardianrefactor.amt

import kotlin.jvm.internal.Ref

internal class AlarmOperationErrorHandler(
    private val pgmPosition: Int?,
    private val self: AlarmDevice,
    private val operation: AlarmDevice.AlarmOperation,
    private val isPgmCommandSuccessful: Ref.BooleanRef
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        pgmPosition?.let { position ->
            self.checkPgmSuccess(operation, isPgmCommandSuccessful.element, position)
        }
    }

}
