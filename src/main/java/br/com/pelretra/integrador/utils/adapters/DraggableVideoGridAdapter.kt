/*
 * Shows a grid of cameras that can be reordered by drag and drop, through the advrecyclerview
 * draggable adapter, but only while isEditing is true. Each row is bound with the listener, its
 * camera, whether its id equals selectedId, and the edit flag. Stable ids let the drag library
 * track rows while the list is swapped in place.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.listeners.CameraSelectionListener
import br.com.pelretra.integrador.utils.viewholders.SelectableVideoViewHolder
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange

class DraggableVideoGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    DraggableItemAdapter<RecyclerView.ViewHolder> {

    /**
     * Toggling rebinds all rows so each one shows the new edit state. onCheckCanStartDrag reads
     * this flag.
     */
    var isEditing = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: CameraSelectionListener? = null

    /**
     * Assigning this does not redraw anything. Rows show the new selection only on their next
     * bind.
     */
    var selectedId: Int? = null

    var items: MutableList<Camera> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        this.setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selectable_video, parent, false)
        return SelectableVideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectableVideoViewHolder) {
            val data = items.getOrNull(position)
            holder.setup(listener, data, selectedId != null && data?.id == selectedId, isEditing)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is SelectableVideoViewHolder) holder.clear()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = items.count()
    /**
     * The stable id is the camera id, else its channel, else 0. For example, id null and channel 4
     * gives 4.
     */
    override fun getItemId(position: Int): Long {
        val data = items.getOrNull(position)
        val id = data?.id
        return if (data != null && id != null) id.toLong() else data?.channel?.toLong() ?: 0L
    }

    /**
     * Swaps the two entries in place in the same list object the caller assigned, so that caller
     * sees the new order.
     */
    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        val camera = items[toPosition]
        items[toPosition] = items[fromPosition]
        items[fromPosition] = camera
    }

    override fun onCheckCanStartDrag(
        holder: RecyclerView.ViewHolder,
        position: Int,
        x: Int,
        y: Int
    ): Boolean = isEditing

    /**
     * Both drag start and drag finish rebind every row.
     */
    override fun onItemDragStarted(position: Int) {
        notifyDataSetChanged()
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        notifyDataSetChanged()
    }

    /**
     * Any drop position is accepted, and a null range leaves the whole list draggable.
     */
    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean = true

    override fun onGetItemDraggableRange(holder: RecyclerView.ViewHolder, position: Int): ItemDraggableRange? = null
}
