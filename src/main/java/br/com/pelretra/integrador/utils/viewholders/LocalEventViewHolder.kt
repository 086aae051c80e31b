/*
 * Binds one LocalEvent to a RecyclerView row, filling the date, a styled title, a description, the
 * icon, an optional thumbnail, the click handler and two picture indicators. setupWith does all
 * the work in one pass and must run on every bind, looking each view up with findViewById. The
 * title and description start from the EventCode name and the alarm central description. They are
 * then extended by event type, and for AMT8000 events without a sector object a device code can
 * replace both.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.utils.enums.EventCode
import br.com.pelretra.integrador.utils.getHourFriendly
import br.com.pelretra.integrador.utils.helpers.ViewHelper
import br.com.pelretra.integrador.utils.listeneres.EventClickListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import uk.co.chrisjenx.calligraphy.CalligraphyUtils

class LocalEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var localEvent: LocalEvent? = null
    private var listener: EventClickListener? = null

    fun setupWith(localEvent: LocalEvent?, listener: EventClickListener?) {
        this.localEvent = localEvent
        this.listener = listener

        // The date views are filled only when both the event and its timestamp exist. The let
        // block ends in an assignment and so yields Unit, which means the lambda after the elvis
        // operator runs only on a null and then hides all three views.
        localEvent?.timestamp?.let { timestamp ->
            val dayText = DateFormat.format("dd", timestamp).toString()
            itemView.findViewById<TextView>(R.id.dayTextView).text = dayText

            val weekText = DateFormat.format("EEE", timestamp).toString()
            itemView.findViewById<TextView>(R.id.weekDayTextView).text = weekText

            itemView.findViewById<TextView>(R.id.eventDateTextView).text = timestamp.getHourFriendly()

            // Visibility is reset here because a recycled row may have had these views hidden by
            // an earlier bind.
            itemView.findViewById<TextView>(R.id.dayTextView).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.weekDayTextView).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.eventDateTextView).visibility = View.VISIBLE
        } ?: {
            itemView.findViewById<TextView>(R.id.dayTextView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.weekDayTextView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.eventDateTextView).visibility = View.GONE
        }()

        val context = itemView.context

        // Font, title color and line color are each applied only when the event supplies a
        // resource; a null leaves that view as it was last set.
        localEvent?.event?.getTitleFontResource()?.let { font ->
            CalligraphyUtils.applyFontToTextView(context, itemView.findViewById<TextView>(R.id.eventTitleTextView), context.getString(font))
        }

        localEvent?.event?.getTitleColorResource()?.let { colorResource ->
            itemView.findViewById<TextView>(R.id.eventTitleTextView).setTextColor(ContextCompat.getColor(context, colorResource))
        }

        localEvent?.event?.getLineColorResource()?.let {
            itemView.findViewById<View>(R.id.eventLineView).setBackgroundColor(ContextCompat.getColor(context, it))
        }

        // The title comes from the code EventCode.fromCode resolves for the eventId; a null
        // anywhere in that chain falls back to the event's own name.
        val code = localEvent?.event?.eventId?.let { EventCode.fromCode(it) }

        var title = code?.let { "${context.getString(it.nameResource)}" } ?: localEvent?.event?.name.orEmpty()

        var description = "${localEvent?.alarmCentral?.description}"

        localEvent?.event?.let { event ->
            when {
                // Only the first branch whose check returns true runs, so an event that is both a
                // sector event and a user event gets only the sector suffix.
                event.isSectorEvent() == true -> {
                    localEvent.sector?.let {
                        // Example: friendlyName "Kitchen" with name "Zone 3" appends " - Kitchen
                        // (Zone 3)"; a null or empty friendlyName appends " - Zone 3".
                        description += " - ${if (it.friendlyName.isNullOrEmpty()) it.name else "${it.friendlyName} (${it.name})"}"
                    }
                }

                // The partition and user texts are appended independently, so either can appear
                // without the other.
                event.isUserPartitionEvent() == true -> {
                    localEvent?.partitionCharacter?.let {
                        description += context.getString(R.string.local_event_partition, it)
                    }

                    localEvent?.alarmUser?.let {
                        description += context.getString(R.string.local_event_user, it)
                    }
                }

                event.isUserEvent() == true -> {
                    localEvent?.alarmUser?.let {
                        description += context.getString(R.string.local_event_user, it)
                    }
                }
                event.isPgmEvent() == true -> {
                    localEvent?.alarmPartition?.let {
                        description += context.getString(R.string.local_event_pgm, it)
                    }
                }
            }
            // This runs after the type-specific suffixes and only when no sector object is
            // attached; a present sectorCode rewrites the whole description and drops any suffix
            // added above.
            if (event.isAmt8000Event() == true && localEvent?.sector == null) {
                localEvent?.sectorCode?.let { sector ->
                    val deviceDescription : String
                    val deviceTitle : String
                    // The hundreds digit of the code selects the device type
                    when (sector){
                        in 100..199 -> {
                            // Example: code 105 gives 5, padded to three digits as "005"; the
                            // keypad, siren and expander branches pad to two digits, so 203 gives
                            // "03".
                            deviceDescription = context.getString(R.string.alarm_event_device_control, String.format("%03d", sector - 100))
                            deviceTitle = context.getString(R.string.alarm_event_device_title_control)
                        }
                        in 200..299 -> {
                            deviceDescription = context.getString(R.string.alarm_event_device_keypad, String.format("%02d", sector - 200))
                            deviceTitle = context.getString(R.string.alarm_event_device_title_keypad)
                        }
                        in 300..399 -> {
                            deviceDescription = context.getString(R.string.alarm_event_device_siren, String.format("%02d", sector - 300))
                            deviceTitle = context.getString(R.string.alarm_event_device_title_siren)
                        }
                        in 400..499 -> {
                            deviceDescription = context.getString(R.string.alarm_event_device_expander, String.format("%02d", sector - 400))
                            deviceTitle = context.getString(R.string.alarm_event_device_title_expander)
                        }
                        in 500..599 -> {
                            // PGM numbers are shifted to start at one: 500 gives "01" and 512
                            // gives "13".
                            deviceDescription = context.getString(R.string.alarm_event_device_pgm, String.format("%02d", sector - 500 + 1))
                            deviceTitle = context.getString(R.string.alarm_event_device_title_pgm)
                        }
                        else -> {
                            // Codes outside 100..599, such as 42 or 600, leave both texts empty,
                            // so the description ends in " - ".
                            deviceDescription = ""
                            deviceTitle = ""
                        }
                    }
                    // The device title is the argument of the generic name; without a resolved
                    // EventCode, the title built earlier stays.
                    title = code?.let { context.getString(it.genericNameResource, deviceTitle) } ?: title
                    description = "${localEvent?.alarmCentral?.description} - ${deviceDescription}"
                }
            }
        }

        itemView.findViewById<TextView>(R.id.eventTitleTextView).text = title
        itemView.findViewById<TextView>(R.id.eventCentralTextView).text = description

        // The alert icon is the fallback when the event or its icon resource is null.
        val iconResource = localEvent?.event?.getIconResource() ?: R.drawable.ic_event_alert
        itemView.findViewById<ImageView>(R.id.eventIconImageView).setImageResource(iconResource)

        val urlThumb = localEvent?.urlThumb

        // With no thumbnail URL the image is removed from the layout. Otherwise Glide loads it
        // with corners rounded by ViewHelper.dipToPx(4, context).
        if (urlThumb == null) {
            itemView.findViewById<ImageView>(R.id.eventThumbnailImageView).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.eventThumbnailImageView).visibility = View.VISIBLE

            Glide.with(context)
                .load(urlThumb)
                .apply(RequestOptions().transform(RoundedCorners(ViewHelper.dipToPx(4, context))))
                .into(itemView.findViewById<ImageView>(R.id.eventThumbnailImageView))
        }

        // The lambda captures this call's arguments and replaces the previous listener on each
        // bind, so a click reports the event currently shown. Nothing fires when either argument
        // was null.
        itemView.findViewById<LinearLayout>(R.id.eventCardLayout).setOnClickListener {
            if (localEvent != null && listener != null) {
                listener.eventClicked(localEvent)
            }
        }

        // A null picture count is treated as zero. INVISIBLE, unlike GONE, keeps the indicator's
        // space in the layout.
        if (localEvent?.numPictures ?: 0 > 0) {
            itemView.findViewById<ImageView>(R.id.sensorPictureIndicator).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.sensorPictureIndicator).visibility = View.INVISIBLE
        }

        if (localEvent?.camera != null) {
            itemView.findViewById<ImageView>(R.id.cameraPictureIndicator).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.cameraPictureIndicator).visibility = View.INVISIBLE
        }
    }
}
