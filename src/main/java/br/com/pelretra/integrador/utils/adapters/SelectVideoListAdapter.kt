/*
 * Shows VideoDevice groups in a thoughtbot expandable list. Each group header is an
 * ExpandableSubtitleViewHolder showing the group title, and each child row is a
 * VideoGridViewHolder given the listener, a device and the current selection. Selection lives in
 * selectedCameras and selectedId, both read at bind time. Only replacing selectedCameras forces a
 * redraw, so a new selectedId appears on the next bind.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.ViewGroup

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.utils.inflate
import br.com.pelretra.integrador.utils.listeners.CameraSelectionListener
import br.com.pelretra.integrador.utils.viewholders.ExpandableSubtitleViewHolder
import br.com.pelretra.integrador.utils.viewholders.VideoGridViewHolder

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class SelectVideoListAdapter(groups: List<ExpandableGroup<VideoDevice>>, val listener: CameraSelectionListener) : ExpandableRecyclerViewAdapter<GroupViewHolder, ChildViewHolder>(groups) {

    var selectedCameras = listOf<Camera>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var selectedId: Int? = null

    override fun onBindGroupViewHolder(holder: GroupViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        if (holder is ExpandableSubtitleViewHolder){
            holder.title = group?.title
        }
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GroupViewHolder? {
        // With no parent there is nothing to inflate into, so null is returned instead of a
        // holder.
        val view = parent?.inflate(R.layout.item_expandable_subtitle)
            ?: return null
        return ExpandableSubtitleViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ChildViewHolder? {
        val view = parent?.inflate(R.layout.item_video_grid)
            ?: return null
        return VideoGridViewHolder(view)
    }

    override fun onBindChildViewHolder(holder: ChildViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        // The child is bound from the group's first item only, whatever childIndex is. If a group
        // has no items, or its first item is not a VideoDevice, the holder is left unbound.
        if (holder is VideoGridViewHolder){
            (group?.items?.firstOrNull() as? VideoDevice)?.let { device ->
                holder.setup(listener, device, selectedId, selectedCameras)
            }
        }
    }

}
