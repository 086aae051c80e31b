/*
 * Callback for camera taps; long-press handling is optional and does nothing by default.
 */
package br.com.pelretra.integrador.utils.listeners

import br.com.pelretra.integrador.SDK.Models.Camera

interface CameraSelectionListener {

    fun onCameraClicked(camera: Camera)

    fun onCameraLongClicked(camera: Camera) {

    }
}
