/*
 * Captures every argument of AlarmDevice.runAlarmOperation so the call can be handed to anything
 * that runs a Runnable and performed later. The BooleanRef flags are shared objects, so results
 * the operation writes into them are seen by other holders such as the error handler.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import io.reactivex.rxjava3.core.SingleEmitter
import kotlin.jvm.internal.Ref

internal class AlarmOperationRunnable(
    private val self: AlarmDevice,
    private val commandOperation: AlarmDevice.AlarmOperation,
    private val awaitForReady: Boolean,
    private val subject: SingleEmitter<CdaAMTResponse?>,
    private val shouldSendBip: Boolean,
    private val model: AlarmDeviceModel,
    private val retryPeriods: List<Int?>,
    private val retryWithTimer: Boolean,
    private val pgmEnableResetDelay: Int?,
    private val isPgmCommandSuccessful: Ref.BooleanRef,
    private val pgmReset: Int?,
    private val isPgmCommandSuccessfulOnReset: Ref.BooleanRef,
    private val password: Int?,
    private val zone: Int?,
    private val noWaitingFinish: Boolean
) : Runnable {
    /**
     * Arguments must follow the declared order; several neighbours share the types Int? or
     * Boolean, so a swap would still compile.
     */
    override fun run() {
        AlarmDevice.runAlarmOperation(
            self,
            commandOperation,
            awaitForReady,
            subject,
            shouldSendBip,
            model,
            retryPeriods,
            retryWithTimer,
            pgmEnableResetDelay,
            isPgmCommandSuccessful,
            pgmReset,
            isPgmCommandSuccessfulOnReset,
            password,
            zone,
            noWaitingFinish
        )
    }

}
