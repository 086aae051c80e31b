/*
 * Lays out one page of four player views and feeds each the camera whose key falls in this page's
 * slice of the shared camera map, so key minus offset picks the view. The init block stores
 * position, inflates the layout, collects the four views and then applies the current map.
 * Afterwards, assigning cameras or flipping isCurrent pushes changes into the views. The play,
 * playback, stop, pause and edit calls are forwarded to all four views at once.
 */
package br.com.pelretra.integrador.modules.video

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.enums.PlayType
import timber.log.Timber

@SuppressLint("ViewConstructor")
class GridVideoView @JvmOverloads constructor(
    context: Context, position: Int, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Only a real change acts: becoming current restarts each view for its play type, and losing
     * it clears the views, so setting the same value twice does nothing.
     */
    var isCurrent: Boolean = false
        set(value) {
            val oldValue = field
            field = value

            if (oldValue != value) {
                if (value) {
                    reloadViews()
                } else {
                    clearViews()
                }
            }
        }

    var listener: VideoViewListener? = null
    /**
     * Index of this page's first camera key, recomputed from position on every read.
     */
    private val offset: Int
        get() = position * GridVideoPagerAdapter.GRID_SIZE
    var position: Int
    var playType = PlayType.LIVE

    /**
     * Only assigning a new map runs camerasChanged; adding to or removing from the current map in
     * place does not reach the views.
     */
    var cameras = HashMap<Int, Camera>()
        set(value) {
            field = value

            camerasChanged()
        }

    private val videoViews = mutableListOf<PlayerVideoView>()

    init {
        // Must be set before setupView, because offset and each view's click index are derived
        // from it.
        this.position = position
        inflate(context, R.layout.view_grid_video, this)

        setupView()
        // Applies whatever map is present at construction; the initial map is empty, so nothing
        // changes until cameras is assigned.
        camerasChanged()
    }

    private fun camerasChanged() {
        // Keeps keys offset through offset+3; for instance, if GRID_SIZE were 4, page 2 keeps keys
        // 8 to 11 and key 10 goes to view 10 % 4 = 2.
        cameras.keys.filter { key -> key >= offset && key <= offset + 3 }
            .forEach { index ->
                val videoViewIndex = index % GridVideoPagerAdapter.GRID_SIZE

                // getOrNull skips an index with no view instead of throwing.
                videoViews.getOrNull(videoViewIndex)?.let { videoView ->
                    Timber.tag(TAG).d("Changing camera on position $index on view $videoViewIndex. Camera: ${cameras[index]}")
                    // The key comes from the map's own keys, so the lookup finds a camera;
                    // playback starts in the callback passed here.
                    videoView.setupCamera(
                        cameras[index]!!, playType
                    ) {
                        videoView.playForCurrentType()
                    }
                }
            }
    }

    private fun setupView() {
        // Clearing first keeps the list at exactly the four layout views if this runs again.
        videoViews.clear()
        videoViews.add(findViewById(R.id.videoView1))
        videoViews.add(findViewById(R.id.videoView2))
        videoViews.add(findViewById(R.id.videoView3))
        videoViews.add(findViewById(R.id.videoView4))

        videoViews.forEachIndexed { index, videoView ->
            val videoIndex = index + offset
            videoView.debugName = "View $videoIndex"

            // listener is read at click time, so it can be set after construction.
            videoView.setOnClickListener { listener?.onVideoViewClicked(videoView, videoIndex) }
        }
    }

    fun playback(startDate: Long) {
        videoViews.forEach {
            // The start time is set before play so the playback request uses it.
            it.playbackTime = startDate
            it.play(PlayType.PLAYBACK)
        }
    }

    fun play() {
        videoViews.forEach {
            // Forces low quality on each camera before live play; a view with no camera is still
            // told to play.
            it.camera?.streamQuality = DahuaStreamPlayer.VideoQuality.LOW
            it.play(PlayType.LIVE)
        }
    }

    private fun clearViews() {
        videoViews.forEach { it.clearView() }
    }

    private fun reloadViews() {
        videoViews.forEach { it.playForCurrentType() }
    }

    fun stopAll() {
        // Passes an empty completion callback because nothing waits for the stop.
        videoViews.forEach { it.clearAndStop {} }
    }

    fun showEditViewWhereNeeded() {
        videoViews.forEach { it.showEditViewIfNeeded() }
    }

    fun hideEditView() {
        videoViews.forEach { it.hideEditView() }
    }

    fun pause(shouldPause: Boolean) {
        videoViews.forEach { it.pause(shouldPause) }
    }

    companion object {
        const val TAG = "GridVideoView"
    }

}
