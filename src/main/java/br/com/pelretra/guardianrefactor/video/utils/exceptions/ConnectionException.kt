/*
 * Wraps a ConnectionError and keeps it, taking the text and resource id from that error.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.video.utils.enums.errors.ConnectionError

class ConnectionException(val error: ConnectionError) :
    VideoException(error.getMessage(), error.getMessageResource())
