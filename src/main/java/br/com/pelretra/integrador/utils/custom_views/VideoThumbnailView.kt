/*
 * A thumbnail that switches between a live VideoSurface and a still ImageView, with a loading
 * spinner and a play/pause button. The button's icon follows isPlaying. play waits until the
 * surface is ready, then starts the stream and handles its result on the main thread. If the
 * stream fails, the view falls back to the image.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.customviews.VideoSurface

import io.reactivex.android.schedulers.AndroidSchedulers

class VideoThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr){

    init {
        setupView()
    }


    fun showLoadingProgress() {
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.VISIBLE
    }

    fun hideLoadingProgress() {
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
    }

    fun showVideoViewAndHideImageView() {
        findViewById<VideoSurface>(R.id.videoSurface).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imageView).visibility = View.GONE
    }

    fun hideVideoViewAndShowImageView() {
        findViewById<VideoSurface>(R.id.videoSurface).visibility = View.GONE
        findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
        // Resetting isPlaying here also turns the button back to the play icon.
        isPlaying = false
    }

    fun play(
        streamPlayer: DahuaStreamPlayer,
        successCallback: (result: Boolean) -> Unit
    ){

        showVideoViewAndHideImageView()
        // Playback starts once the surface is ready
        findViewById<VideoSurface>(R.id.videoSurface).setOnReadyListener {
            streamPlayer
                .play(findViewById<VideoSurface>(R.id.videoSurface))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // isPlaying becomes true even when the stream reports false.
                        successCallback(it)
                        isPlaying = true
                    },
                    {
                        successCallback(false)
                        isPlaying = false
                        // This sets isPlaying to false once more through its own reset.
                        hideVideoViewAndShowImageView()
                    }
                )
            // This runs right after subscribing, before any result arrives, so the pause icon
            // shows at once.
            isPlaying = true
        }
    }

    /**
     * The initializer writes the backing field without calling this setter, so the button keeps
     * its layout drawable until the first assignment.
     */
    var isPlaying = false
        set(value) {
            field = value
            if(value){
                showPause()
            }else{
                showPlay()
            }
        }

    fun showPlay(){
        findViewById<ImageButton>(R.id.playPauseButton).setImageDrawable(context.getDrawable(R.drawable.ic_play))
    }

    fun showPause(){
        findViewById<ImageButton>(R.id.playPauseButton).setImageDrawable(context.getDrawable(R.drawable.ic_pause))
    }

    /**
     * Only the image is reset; visibility and isPlaying are left unchanged.
     */
    fun clear() {
        findViewById<ImageView>(R.id.imageView).apply {
            setBackgroundResource(R.color.black)
            setImageResource(R.drawable.img_no_camera)
        }
    }

    private fun setupView() {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated children live in this frame, and the later
        // findViewById calls search them.
        inflater.inflate(R.layout.view_video_thumbnail, this, true)

        if (isInEditMode) {
        }
    }
}
