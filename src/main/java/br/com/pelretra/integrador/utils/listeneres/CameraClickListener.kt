/*
 * Callbacks for camera items: selecting a camera, plus play and pause requests; play passes the
 * stream player and its thumbnail view.
 */
package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.custom_views.VideoThumbnailView

interface CameraClickListener {

    fun onCameraClicked(camera: Camera)
    fun onPlayClicked(streamPlayer: DahuaStreamPlayer, videoView: VideoThumbnailView)
    fun onPauseClicked()

}
