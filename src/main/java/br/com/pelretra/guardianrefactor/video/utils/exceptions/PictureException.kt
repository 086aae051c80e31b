/*
 * A null message falls back to a fixed English text. The resource id is always the capture-picture
 * one.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.R

class PictureException(message: String? = null) : VideoException(
    message = message ?: "Can't save picture from channel",
    messageResource = R.string.cant_capture_video_picture
)
