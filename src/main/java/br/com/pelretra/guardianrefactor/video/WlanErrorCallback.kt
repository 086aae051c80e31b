package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException

import com.company.NetSDK.INetSDK

/**
 * Error callback used by getWlanInfo() when the SDK call fails.
 * Throws NetSDKException for NOT_AUTHORIZED, DEFAULT_ERROR otherwise.
 */
internal object WlanErrorCallback : () -> Nothing {
    /**
     * The return type is Nothing because this always throws, so callers can use it in expression
     * position.
     */
    override fun invoke(): Nothing {
        val errorCode = INetSDK.GetLastError()
        // Only NOT_AUTHORIZED is kept; any other code, including unknown ones, becomes
        // DEFAULT_ERROR.
        throw when (NetSDKError.from(errorCode)) {
            NetSDKError.NET_NOT_AUTHORIZED -> NetSDKException(NetSDKError.NET_NOT_AUTHORIZED)
            else -> NetSDKException(NetSDKError.DEFAULT_ERROR)
        }
    }
}
