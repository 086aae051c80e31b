/*
 * Shows a grid of selectable Camera tiles. Each item_selectable_video row is a
 * SelectableVideoViewHolder given the listener, its camera and a selected flag. Replacing items or
 * selectedCameras redraws every tile, while selectedId takes effect on the next bind.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.listeners.CameraSelectionListener
import br.com.pelretra.integrador.utils.viewholders.SelectableVideoViewHolder

class VideoGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedCameras = listOf<Camera>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var selectedId: Int? = null
    var items = listOf<Camera>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var listener: CameraSelectionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selectable_video, parent, false)
        return SelectableVideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SelectableVideoViewHolder){
            val camera = items.getOrNull(position)
            // A camera is selected if selectedCameras contains it by equals, or if its id matches
            // selectedId. For example, a selectedId of 7 marks the camera with id 7 even when
            // selectedCameras is empty. A null camera never passes the id check.
            val isSelected = selectedCameras.contains(camera) || (selectedId != null && camera?.id == selectedId)
            holder.setup(listener, camera, isSelected)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if(holder is SelectableVideoViewHolder){
            // clear runs on every recycled tile before the base class handles it.
            holder.clear()
        }
        super.onViewRecycled(holder)
    }
}
