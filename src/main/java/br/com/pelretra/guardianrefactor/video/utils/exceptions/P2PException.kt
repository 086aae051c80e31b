/*
 * Builds a VideoException from a P2PError's text and resource id.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.video.utils.enums.errors.P2PError

class P2PException : VideoException {
    constructor(p2pError: P2PError) : super(p2pError.message, p2pError.messageResource)
    /**
     * A raw code goes through `P2PError.from`, so an unlisted code such as 5 becomes
     * UNKNOWN_ERROR.
     */
    constructor(errorCode: Int): this(P2PError.from(errorCode))
}
