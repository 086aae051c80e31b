/*
 * Keeps the NetSDKError and passes its message and messageResource to VideoException.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError

class NetSDKException(val netSDKError: NetSDKError) :
    VideoException(netSDKError.message, netSDKError.messageResource)
