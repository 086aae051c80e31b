/*
 * Selects an AlarmSDK implementation, either straight from a known model or by probing the panel.
 * getSDK tries ISECNetV2SDK first and returns it if it connects. A CommandError, or a
 * ConnectionError other than NOT_CONNECTED, is returned at once without further attempts. Any
 * other failure disconnects the V2 instance and retries with ISECNetSDK.
 */
package br.com.pelretra.guardianrefactor.amt.sdk

import br.com.pelretra.guardianrefactor.amt.models.AlarmConnectionModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError
import br.com.pelretra.guardianrefactor.amt.sdk.response.Result

object AlarmSDKFactory {

    fun getSDKByModel(model: AlarmModel): AlarmSDK {
        return when {
            // AMT8000 or eletricfier models get ISECNetV2SDK, and every other model gets
            // ISECNetSDK; no connection is attempted here.
            model.isAmt8000Model() || model.isEletricfier() -> ISECNetV2SDK()
            else -> ISECNetSDK()
        }
    }

    fun getSDK(connectionModel: AlarmConnectionModel): Result<AlarmSDK, AlarmError> {
        val isecnetV2 = ISECNetV2SDK()
        val resultIsecnetV2 = isecnetV2.connect(connectionModel)
        when (resultIsecnetV2) {
            is Result.Success -> return Result.Success(isecnetV2)
            is Result.Failure -> {
                when (val error = resultIsecnetV2.error) {
                    is AlarmError.ConnectionError -> {
                        // Only NOT_CONNECTED lets the fallback run; an SDKError such as a timeout
                        // also falls through via the else branch.
                        if (error.reason != AlarmError.ConnectionErrorType.NOT_CONNECTED) {
                            return Result.Failure(error)
                        }
                    }
                    is AlarmError.CommandError -> return Result.Failure(error)
                    else -> {
                    }
                }
            }
        }

        // The V2 instance is disconnected before the second attempt, and the result of that
        // disconnect is ignored.
        isecnetV2.disconnect()

        if (connectionModel.connections.isIpReceiverEnabled) {
            // Blocks the calling thread for one second, but only when the IP receiver is enabled.
            Thread.sleep(1000)
        }

        val isecnet = ISECNetSDK()
        val resultIsecnet = isecnet.connect(connectionModel)
        return when (resultIsecnet) {
            is Result.Success -> Result.Success(isecnet)
            is Result.Failure -> {
                // A failed second instance is disconnected too, so neither instance is returned on
                // failure.
                isecnet.disconnect()
                Result.Failure<AlarmError>(resultIsecnet.error)
            }
        }

    }
}
