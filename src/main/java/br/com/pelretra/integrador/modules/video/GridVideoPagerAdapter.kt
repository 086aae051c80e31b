/*
 * Splits cameras into pages of GRID_SIZE slots and creates one GridVideoView per page. Each view
 * gets its page position, the shared playType and the whole camera map, keyed by slot. Assigning
 * cameras releases the SDK stream players of cameras missing from the new map, then notifies the
 * pager. The pager's getItemPosition calls then push the new map and playType into existing pages
 * instead of rebuilding them. The first finishUpdate notifies instantiatedListener once.
 */
package br.com.pelretra.integrador.modules.video

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.enums.PlayType

class GridVideoPagerAdapter(val context: Context, val listener: VideoViewListener, val instantiatedListener: OnFirstPageInstantiatedListener) : PagerAdapter() {

    companion object {
        const val GRID_SIZE = 4
    }

    lateinit var playType: PlayType
    var cameras: HashMap<Int, Camera> = hashMapOf()
        set(value) {
            // Release stream players of cameras no longer present in the new set
            deleteOldCameras(field.filter { !value.containsValue(it.value) }.values.toList())

            // This assignment runs only after the filter, which compares the old map held in field
            // against the new value.
            field = value
            notifyDataSetChanged()
        }

    /**
     * Stays true until the first finishUpdate has reported.
     */
    private var shouldReportFinishUpdate = true

    /**
     * Existing grid pages keep their position and are refreshed in place. Any other object returns
     * POSITION_NONE and is recreated.
     */
    override fun getItemPosition(`object`: Any): Int {
        return (`object` as? GridVideoView)?.let {
            it.playType = playType
            it.cameras = cameras
            return it.position
        } ?: POSITION_NONE
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val videoView = GridVideoView(context, position)
        videoView.tag = position
        videoView.listener = listener
        if (::playType.isInitialized) videoView.playType = playType
        videoView.cameras = cameras
        collection.addView(videoView)
        return videoView
    }

    /**
     * Streams on the page are stopped before its view leaves the container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (`object` as? GridVideoView)?.stopAll()

        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the view itself, so the key and the view are the same object.
        return view === `object`
    }

    override fun getCount(): Int {
        // Keys {0,1,2,3} give maxKey 3, and since 4 % 4 == 0 and slots 0..3 are all present, the
        // count is 0 + 2 = 2 pages. Keys {1,2,3} lack slot 0, giving 1 page. An empty map gives
        // maxKey 0 and 1 page.
        val maxKey = cameras.keys.maxOrNull() ?: 0
        // One more page when the last grid page is completely filled
        val extraPage =
            if ((maxKey + 1) % GRID_SIZE == 0 && cameras.keys.containsAll(((maxKey - (GRID_SIZE - 1))..maxKey).toList())) 2
            else 1

        return (maxKey / GRID_SIZE) + extraPage
    }

    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        if (shouldReportFinishUpdate) {
            instantiatedListener.onFirstPageInstantiated()
            shouldReportFinishUpdate = false
        }
    }

    private fun deleteOldCameras(oldCameras: List<Camera>) {
        for (camera in oldCameras) {
            DahuaSDK.deleteStreamPlayer(camera)
        }
    }
}
