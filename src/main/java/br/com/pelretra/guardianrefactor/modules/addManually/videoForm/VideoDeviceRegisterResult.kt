/*
 * An immutable value holding an id and two boolean flags from a video device registration.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.videoForm

data class VideoDeviceRegisterResult(val id: Int, val isUUID: Boolean, val isCloudSupported: Boolean)
