/*
 * Pairs a caller-given reason with the default error resource.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.R

class VideoChannelException(reason: String) : VideoException(reason, R.string.default_error_message)
