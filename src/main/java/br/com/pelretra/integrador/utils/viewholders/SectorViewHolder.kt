/*
 * Renders one Sector in a list row and forwards clicks to a SectorClickListener. Assigning sector
 * redraws the whole row from the new value, including labels, state text and status icons, so a
 * recycled holder is reset. setupWithListener installs handlers that read sector only when fired,
 * so it works whether it is called before or after the assignment.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.utils.listeneres.SectorClickListener

class SectorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var sector: Sector? = null
        set(value) {
            field = value
            // A non-blank friendlyName becomes the title and the raw name then appears beside it
            // in parentheses. Otherwise name is the title and the second label is emptied and
            // hidden.
            itemView.findViewById<TextView>(R.id.sectorTitleTextView).text = if (!value?.friendlyName.isNullOrBlank()) value?.friendlyName else value?.name
            val sectorStatus = if (value?.status?.isOpen == true) R.string.sector_open else R.string.sector_closed
            // Bypassed takes precedence over open or closed: a sector that is both bypassed and
            // open shows sector_bypassed.
            itemView.findViewById<TextView>(R.id.sectorStateTextView).text = itemView.context.getString(if (value?.status?.isBypassed == true) R.string.sector_bypassed else sectorStatus)
            itemView.findViewById<TextView>(R.id.sectorStateTextView).setTextColor(itemView.resources.getColor(R.color.greyish))
            // The state label is shown only when the status carries an isOpen value.
            itemView.findViewById<TextView>(R.id.sectorStateTextView).visibility = (value?.status?.isOpen != null).toVisibility()
            itemView.findViewById<ImageView>(R.id.alarmedStatusImageView).visibility = value?.status?.isInAlarm.toVisibility()
            itemView.findViewById<ImageView>(R.id.lowBatteryStatusImageView).visibility = value?.status?.hasLowBattery.toVisibility()
            itemView.findViewById<ImageView>(R.id.sectorCameraImageView).visibility = (value?.cameraId != null).toVisibility()
            itemView.findViewById<TextView>(R.id.sectorOriginalTitleTextView).text = if (!value?.friendlyName.isNullOrBlank()) " (" + value?.name + ")" else ""
            itemView.findViewById<TextView>(R.id.sectorOriginalTitleTextView).visibility = (!value?.friendlyName.isNullOrBlank()).toVisibility()
            itemView.findViewById<ImageView>(R.id.sectorConnFailure).visibility = value?.status?.hasCommunicationError.toVisibility()

            // A false value disables the row and dims it to 30% opacity. A null value leaves
            // enabled and alpha as they were.
            value?.status?.isUserSector.let {
                if (it != null) {
                    itemView.isEnabled = it
                    itemView.alpha = if (it) 1f else 0.3f
                }
            }
        }

    fun setupWithListener(listener: SectorClickListener?) {
        itemView.setOnClickListener { sector?.let { listener?.onSectorClicked(it) } }
        itemView.setOnLongClickListener {
            sector?.let {
                listener?.onSectorLongClicked(it)
            }
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    /**
     * Null and false both map to GONE, so a missing status flag hides its icon.
     */
    private fun Boolean?.toVisibility(): Int = if (this == true) View.VISIBLE else View.GONE
}
