/*
 * Turns a found-device data source into RecyclerView rows. A subtitle row comes before the first
 * video device and before the first alarm central, each device gets its own row, and a final row
 * lets the user add a device by hand. Setting dataSource rebuilds the rows and redraws the whole
 * list. View types are the ordinals of FoundDevicesItemType; they are mapped back to the enum to
 * pick both the layout and the holder. Binding passes the shared listeners to each holder.
 */
package br.com.pelretra.integrador.utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.enums.FoundDevicesItemType
import br.com.pelretra.integrador.utils.enums.FoundDevicesItemType.ADD_MANUALLY
import br.com.pelretra.integrador.utils.enums.FoundDevicesItemType.ALARM_CENTRAL
import br.com.pelretra.integrador.utils.enums.FoundDevicesItemType.SUBTITLE
import br.com.pelretra.integrador.utils.enums.FoundDevicesItemType.VIDEO_DEVICE
import br.com.pelretra.integrador.utils.listeneres.FoundDevicesListener
import br.com.pelretra.integrador.utils.pokos.FoundDevicesDataSource
import br.com.pelretra.integrador.utils.pokos.FoundDevicesListItem
import br.com.pelretra.integrador.utils.viewholders.AddDeviceManuallyViewHolder
import br.com.pelretra.integrador.utils.viewholders.FoundAlarmViewHolder
import br.com.pelretra.integrador.utils.viewholders.FoundVideoViewHolder
import br.com.pelretra.integrador.utils.viewholders.SubtitleViewHolder

import java.util.ArrayList

/**
 * context is used only to read the subtitle strings while rebuilding rows.
 */
class FoundDevicesRecyclerAdapter(private val context: Context,
                                  private val foundDevicesListener: FoundDevicesListener?,
                                  private val addManuallyListener: View.OnClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts with just the add-manually row, so manual entry is offered before any data source is
     * set.
     */
    private val sortedItems: ArrayList<FoundDevicesListItem> = arrayListOf(FoundDevicesListItem(ADD_MANUALLY, null, null))

    var dataSource: FoundDevicesDataSource? = null
        set(value) {
            field = value
            sortItems()
            notifyDataSetChanged()
        }

    private fun sortItems() {
        sortedItems.clear()

        // A null data source gives an empty device list, leaving only the add-manually row.
        val devices = dataSource?.devices ?: listOf()
        // Each flag makes its subtitle appear once, at the first device of that kind. Devices keep
        // their source order, so with video, alarm, video the second video row lands after the
        // alarm subtitle and row.
        var videoIsInserted = false
        var alarmsIsInserted = false

        devices.forEach {
            // Devices that are neither VideoDevice nor AlarmCentral are skipped.
            when (it) {
                is VideoDevice -> {
                    if (!videoIsInserted) {
                        sortedItems.add(FoundDevicesListItem(SUBTITLE, context.getString(R.string.video), null))
                        videoIsInserted = true
                    }
                    sortedItems.add(FoundDevicesListItem(VIDEO_DEVICE, null, it))
                }
                is AlarmCentral -> {
                    if (!alarmsIsInserted) {
                        sortedItems.add(FoundDevicesListItem(SUBTITLE, context.getString(R.string.alarm), null))
                        alarmsIsInserted = true
                    }
                    sortedItems.add(FoundDevicesListItem(ALARM_CENTRAL, null, it))
                }
            }
        }

        // Example: devices [video A, video B, alarm C] give subtitle, A, B, subtitle, C,
        // add-manually, which is six rows.
        sortedItems.add(FoundDevicesListItem(ADD_MANUALLY, null, null))
    }

    /**
     * Out-of-range positions give -1 instead of throwing.
     */
    override fun getItemViewType(position: Int): Int = sortedItems.getOrNull(position)?.type?.ordinal ?: -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Maps the ordinal back to the enum; the non-null assertion throws if from yields null for
        // the given type.
        val type = FoundDevicesItemType.from(viewType)!!
        val view = inflater.inflate(type.viewLayout, parent, false)

        // The when has no else and covers every enum value, so adding an item type requires a
        // holder here.
        return when (type) {
            SUBTITLE -> SubtitleViewHolder(view)
            VIDEO_DEVICE -> FoundVideoViewHolder(view)
            ALARM_CENTRAL -> FoundAlarmViewHolder(view)
            ADD_MANUALLY -> AddDeviceManuallyViewHolder(view)
        }
    }

    /**
     * Device rows are cast to their expected class; on a mismatch setup is skipped and the holder
     * keeps whatever it showed before.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is SubtitleViewHolder) {
            viewHolder.setup(sortedItems[position].title)
        }

        if (viewHolder is FoundVideoViewHolder) {
            (sortedItems[position].device as? VideoDevice)?.let {
                viewHolder.setup(it, foundDevicesListener)
            }
        }

        if (viewHolder is FoundAlarmViewHolder) {
            (sortedItems[position].device as? AlarmCentral)?.let {
                viewHolder.setup(it, foundDevicesListener)
            }
        }

        if (viewHolder is AddDeviceManuallyViewHolder) {
            viewHolder.setup(addManuallyListener)
        }
    }

    override fun getItemCount(): Int = sortedItems.size
}
