/*
 * Request codes passed when an activity is started for a result and matched again in
 * onActivityResult; the values must differ so that each result can be routed.
 */
package br.com.pelretra.integrador.utils.constants

/**
 * Constants Intent RequestCode for onActivityResult
 */
object RequestCodes {
    const val ADD_CAMERA_TO_PLAYER: Int = 101
    const val GOOGLE_SIGN_IN: Int = 223

    // Register Device
    const val ADD_DEVICE_MANUALLY: Int = 200
    const val ADD_DEVICE_NAME: Int = 201
    const val ADD_DEVICE_USERNAME: Int = 211
    const val ADD_DEVICE_PASSWORD: Int = 212
    const val ADD_DEVICE_SERVICE_PORT: Int = 213
    const val ADD_DEVICE_SUCCESS: Int = 214
    const val ADD_CLOUD_DEVICE: Int = 215
    const val LINK_SECTORS: Int = 216
    /**
     * Codes 200 to 223 are not declared in order, so check a new code against all of them.
     */
    const val ADD_DEVICE_PARTITION: Int = 221
    const val SELECT_VIDEO_DEVICES: Int = 222
}
