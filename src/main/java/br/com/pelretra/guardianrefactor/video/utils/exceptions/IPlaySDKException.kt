/*
 * Builds a VideoException from an IPlaySDKError's message and resource id, without keeping the
 * error.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.video.utils.enums.errors.IPlaySDKError

class IPlaySDKException(iPlaySDKError: IPlaySDKError) : VideoException(iPlaySDKError.getMessage(), iPlaySDKError.getMessageResource())
