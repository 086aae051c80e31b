/*
 * Each argument falls back on its own when null, so callers may override only the text, only the
 * resource id, both, or neither.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.R

class RecordException(
    message: String? = null,
    messageResource: Int? = null
) : VideoException(
    message = message ?: "Can't record video from channel",
    messageResource = messageResource ?: R.string.cant_record_video
)
