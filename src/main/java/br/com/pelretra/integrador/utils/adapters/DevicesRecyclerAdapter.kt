/*
 * Feeds a dashboard list that mixes alarm central controllers, PGM controllers, multiple and
 * single video devices, advertisements and a bottom spacer. Each DeviceListItem's type ordinal is
 * the view type, so onCreateViewHolder maps that number to a layout and holder class.
 * onBindViewHolder hands the holder the item's alarm central or video device together with the
 * listeners given to the constructor. Recycle, attach and detach events are passed on to holders
 * that implement Unbindable or ViewHolderAttach. The whole list is replaced through the items
 * setter rather than edited row by row.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.enums.DeviceItemType
import br.com.pelretra.integrador.utils.interfaces.MenuHolder
import br.com.pelretra.integrador.utils.interfaces.Unbindable
import br.com.pelretra.integrador.utils.interfaces.ViewHolderAttach
import br.com.pelretra.integrador.utils.listeneres.CameraClickListener
import br.com.pelretra.integrador.utils.listeneres.DashboardListener
import br.com.pelretra.integrador.utils.listeneres.DevicesAdapterListener
import br.com.pelretra.integrador.utils.pokos.DeviceListItem
import br.com.pelretra.integrador.utils.viewholders.AdvertisementViewHolder
import br.com.pelretra.integrador.utils.viewholders.AlarmControllerItemViewHolder
import br.com.pelretra.integrador.utils.viewholders.BottomSpaceViewHolder
import br.com.pelretra.integrador.utils.viewholders.MultipleVideoViewHolder
import br.com.pelretra.integrador.utils.viewholders.PgmControllerViewHolder
import br.com.pelretra.integrador.utils.viewholders.SingleVideoViewHolder

class DevicesRecyclerAdapter(
    private val cameraClickListener: CameraClickListener,
    private val alarmCentralListener: DashboardListener.AlarmCentralListener?,
    private val pgmListener: DashboardListener.PgmListener,
    private val videoDeviceListener: DashboardListener.VideoDeviceListener?,
    private val devicesAdapterListener: DevicesAdapterListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each assignment calls notifyDataSetChanged, so every visible row is rebound and no diffing
     * happens.
     */
    var items: List<DeviceListItem> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * A position outside the list or an item with a null type falls back to 0, the ordinal of the
     * enum's first constant.
     */
    override fun getItemViewType(position: Int): Int = items.getOrNull(position)?.type?.ordinal ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context

        // Any view type that matches none of the five listed ordinals, BOTTOM_SPACE included, gets
        // a bottom-space row.
        return when (viewType) {
            DeviceItemType.ALARM_CENTRAL_CONTROLLER.ordinal -> {
                val view = LayoutInflater.from(context).inflate(DeviceItemType.ALARM_CENTRAL_CONTROLLER.layoutResource, parent,false)
                AlarmControllerItemViewHolder((view))
            }
            DeviceItemType.PGM_CONTROLLER.ordinal -> {
                val view = LayoutInflater.from(context).inflate(DeviceItemType.PGM_CONTROLLER.layoutResource, parent,false)
                PgmControllerViewHolder(view)
            }
            DeviceItemType.MULTIPLE_VIDEO.ordinal -> {
                val view = LayoutInflater.from(context).inflate(DeviceItemType.MULTIPLE_VIDEO.layoutResource, parent,false)
                MultipleVideoViewHolder(view)
            }
            DeviceItemType.SINGLE_VIDEO.ordinal -> {
                val view = LayoutInflater.from(context).inflate(DeviceItemType.SINGLE_VIDEO.layoutResource, parent,false)
                SingleVideoViewHolder(view)
            }
            DeviceItemType.ADVERTISEMENT.ordinal -> {
                val view = LayoutInflater.from(context).inflate(DeviceItemType.ADVERTISEMENT.layoutResource, parent,false)
                AdvertisementViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(DeviceItemType.BOTTOM_SPACE.layoutResource, parent,false)
                BottomSpaceViewHolder(view)
            }
        }
    }

    /**
     * The holder class decides what to bind, not the view type. Advertisement and bottom-space
     * holders match no branch and are never bound. Alarm controller and video rows also store
     * their model as a view tag keyed by a string resource id, so code that only has the view can
     * read the model back. PGM rows get no tag.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is AlarmControllerItemViewHolder) {
            val alarmCentral = items[position].alarmCentral
            viewHolder.setup(alarmCentral, alarmCentralListener)
            viewHolder.itemView.setTag(R.string.tag_alarm, alarmCentral)
        }
        if (viewHolder is PgmControllerViewHolder) {
            val alarmCentral = items[position].alarmCentral
            viewHolder.setUp(alarmCentral, pgmListener)
        }
        if (viewHolder is MultipleVideoViewHolder) {
            val videoDevice = items[position].videoDevice
            viewHolder.setup(videoDevice, cameraClickListener, videoDeviceListener)
            viewHolder.itemView.setTag(R.string.tag_video_device, videoDevice)
        }
        if (viewHolder is SingleVideoViewHolder) {
            val videoDevice = items[position].videoDevice
            viewHolder.setup(videoDevice, cameraClickListener, videoDeviceListener)
            viewHolder.itemView.setTag(R.string.tag_video_device, videoDevice)
        }
    }

    /**
     * Holders implementing Unbindable get unbind() before the row is reused for another item.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is Unbindable) holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Asks the listener for the holder at each index. Indexes with no holder, holders that are not
     * MenuHolder, and a null listener are all skipped by the safe cast and the safe calls.
     */
    fun dismissHoldersMenus() {
        items.forEachIndexed { index, _ ->
            val holder = devicesAdapterListener?.getViewHolder(index) as? MenuHolder
            holder?.dismissMenu()
        }
    }

    /**
     * This can fire many times for one bind as the row scrolls on and off screen. It is paired
     * with onDetach in onViewDetachedFromWindow.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ViewHolderAttach) holder.onAttach()
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ViewHolderAttach) holder.onDetach()
        super.onViewDetachedFromWindow(holder)
    }
}
