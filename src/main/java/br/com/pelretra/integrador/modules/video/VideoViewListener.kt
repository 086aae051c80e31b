/*
 * Callback interface reporting which player view was clicked, with its index.
 */
package br.com.pelretra.integrador.modules.video

interface VideoViewListener {
    fun onVideoViewClicked(videoView: PlayerVideoView, position: Int)
}
