/*
 * Fills one event card in a RecyclerView row from a LocalEvent and wires its optional video
 * channel and click handling. bind runs setupEventType, which works out the title and description
 * from one of three extension helpers. It then fills the date, the texts, the icon, the linked
 * channel view and the sensor-picture icon, and last sets up the click handling. The click step
 * reads the visibility that the two steps before it set, so the order of calls matters. The
 * channel controls forward a computed playback start time to VideoPlayerListener, and unbind
 * releases the channel view and clears the row click listener.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events

import android.annotation.SuppressLint
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmEvent
import br.com.pelretra.guardianrefactor.databinding.ItemLocalEventBinding
import br.com.pelretra.guardianrefactor.utils.extensions.getAMTEventDescription
import br.com.pelretra.guardianrefactor.utils.extensions.getAmt8000EventTitleAndDescription
import br.com.pelretra.guardianrefactor.utils.extensions.getDefaultTitleAndDescription
import br.com.pelretra.guardianrefactor.utils.extensions.getEletricfierEventTitleAndDescription
import br.com.pelretra.guardianrefactor.utils.helpers.DateFormatHelper
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.ChannelStream
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import java.util.Date

class LocalEventViewHolder(
    private val binding: ItemLocalEventBinding,
    private val eventListener: LocalEventListener,
    private val videoPlayerListener: VideoPlayerListener
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    /**
     * Set in setupChannelView to the device id of the channel last bound; unbind does not reset
     * it.
     */
    private var deviceId: String? = null

    fun bind(localEvent: LocalEvent) {
        setupEventType(localEvent)
    }

    /**
     * Starts from the default title and description, then hands both to one helper that returns
     * the replacement pair. The AMT 8000 test comes first, so an AMT 8000 event with no sector id
     * takes the first branch even when isEletricfier is true.
     */
    private fun setupEventType(localEvent: LocalEvent) {
        val alarmEvent = localEvent.event
        val defaultTitleAndDescription = localEvent.getDefaultTitleAndDescription(itemView.context)
        var cardEventTitle = defaultTitleAndDescription.first
        var cardEventDescription = defaultTitleAndDescription.second

        val time = localEvent.referenceTime
        val sector = localEvent.sector

        // Use the AMT 8000 title and description only for AMT 8000 events without a sector
        if (alarmEvent?.isAmt8000Event() == true && sector?.id == null) {
            with(
                localEvent.getAmt8000EventTitleAndDescription(
                    itemView.context,
                    cardEventTitle,
                    cardEventDescription
                )
            ) {
                cardEventTitle = this.first
                cardEventDescription = this.second
            }
        } else if (localEvent.isEletricfier == true) {
            with(
                localEvent.getEletricfierEventTitleAndDescription(
                    itemView.context,
                    cardEventTitle,
                    cardEventDescription
                )
            ) {
                cardEventTitle = this.first
                cardEventDescription = this.second
            }
        } else {
            with(
                localEvent.getAMTEventDescription(
                    itemView.context,
                    cardEventTitle,
                    cardEventDescription
                )
            ) {
                cardEventTitle = this.first
                cardEventDescription = this.second
            }
        }

        // setupIsClickEventEnabled must stay last because it decides clickability from the
        // visibility that setupLinkedEvent and setupEventWithSensorPicture have just set.
        setupDateLabels(time)
        setupCardEventTexts(alarmEvent, cardEventTitle, cardEventDescription)
        setupCardEventIcon(localEvent)
        setupLinkedEvent(localEvent)
        setupEventWithSensorPicture(localEvent)
        setupIsClickEventEnabled(localEvent)
    }

    private fun setupCardEventTexts(
        alarmEvent: AlarmEvent?,
        cardEventTitle: String,
        cardEventDescription: String
    ) {
        // Alert events get the 700-weight font and the alarm_event colour, and all others get the
        // 600 weight and dark_grey; a null event counts as not an alert.
        val fontResource = getTitleFontResource(alarmEvent)
        val titleColor = getTitleColorResource(alarmEvent)
        binding.run {
            eventTitle.text = cardEventTitle
            eventTitle.typeface = ResourcesCompat.getFont(itemView.context, fontResource)
            eventTitle.setTextColor(itemView.context.getColor(titleColor))
            eventDeviceName.text = cardEventDescription
        }
    }

    private fun setupCardEventIcon(localEvent: LocalEvent) {
        localEvent.event?.run {
            val isElectricFier = localEvent.isEletricfier
            // An alarmPartition of 2 marks the event as biometric for the icon choice. When the
            // event is null, this block does not run and the icon is left untouched.
            val isBiometricEvent = localEvent.alarmPartition == 2
            val iconResource = getEventIcon(isElectricFier, isBiometricEvent)
            binding.eventTypeIcon.setImageResource(iconResource)
        }
    }

    private fun setupDateLabels(time: Date?) {
        binding.run {
            // A null time sets the text to null, which clears the label.
            eventHour.text = time?.let { DateFormatHelper.getAppsLongDateSecFormat().format(it) }
        }
    }

    private fun setupLinkedEvent(localEvent: LocalEvent) {
        // The channel view is shown only when the device lookup succeeds, the channel lookup
        // succeeds and isLinkedEvent is true. Otherwise it is GONE and no longer counts toward
        // clickability.
        val videoDevice = localEvent.videoDeviceId?.let { VideoManager.getVideoDeviceById(it) }
        val channel = localEvent.channel?.id?.let { videoDevice?.getChannelById(it) }

        binding.run {
            if (videoDevice != null && channel != null && localEvent.isLinkedEvent) {
                channelView.visibility = View.VISIBLE
                channelView.clipToOutline = true
                setupChannelView(localEvent, channel)
            } else {
                channelView.visibility = View.GONE
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupChannelView(localEvent: LocalEvent, channel: ChannelStream) {
        // Looks up the device again to read its time difference, using 0 when the device is
        // missing. For example, recordTime 100000 ms with a difference of 2000 gives 97000. A null
        // recordTime makes the start time null in every listener call.
        val videoDevice = localEvent.videoDeviceId?.let { VideoManager.getVideoDeviceById(it) }
        // Playback starts 5 seconds before the record time, corrected by the device time difference
        val playbackStartTime =
            localEvent.recordTime?.time?.minus(5000)?.plus((videoDevice?.getTimeDifference ?: 0L))

        val channelDeviceId = channel.deviceId
        val channelIndex = channel.index

        deviceId = channelDeviceId

        binding.channelView.apply {
            // Every control pairs the same precomputed start time with the triple the channel view
            // supplies: the channel, its surface and a PlayerState callback.
            setupListeners(
                onPlay = { videoPlayerListener.onPlayChannel(playbackStartTime to it) },
                onStop = { videoPlayerListener.onStopChannel(playbackStartTime to it) },
                onPause = { videoPlayerListener.onPauseChannel(playbackStartTime to it) },
                onReplay = { videoPlayerListener.onReplayChannel(playbackStartTime to it) },
            )
            setupView(
                channelPair = ChannelPair(channelDeviceId, channelIndex),
                supportsReplay = true
            )
        }
    }

    private fun setupEventWithSensorPicture(localEvent: LocalEvent) {
        // A null numPictures counts as 0, so the icon appears only with at least one picture and a
        // non-null eventIndex.
        var isFullPicture = (localEvent.numPictures ?: 0) > 0
        if (localEvent.eventIndex == null) {
            isFullPicture = false
        }
        binding.sensorPictureIcon.visibility = if (isFullPicture) View.VISIBLE else View.GONE
    }

    private fun setupIsClickEventEnabled(localEvent: LocalEvent) {
        val isClickableBecauseHasVideo =
            (binding.sensorPictureIcon.isVisible || binding.channelView.isVisible)
        binding.root.isClickable = isClickableBecauseHasVideo
        binding.root.isFocusable = isClickableBecauseHasVideo

        // No listener is attached when the row is not clickable, and unbind clears the one
        // attached here.
        if (isClickableBecauseHasVideo) {
            binding.root.setOnClickListener {
                eventListener.onEventClicked(localEvent)
            }
        }
    }

    @ColorRes
    private fun getTitleColorResource(alarmEvent: AlarmEvent?): Int {
        return if (alarmEvent?.isAlertEvent() == true) {
            R.color.alarm_event
        } else {
            R.color.dark_grey
        }
    }

    @FontRes
    private fun getTitleFontResource(alarmEvent: AlarmEvent?): Int {
        return if (alarmEvent?.isAlertEvent() == true) {
            R.font.nunito_sans_700
        } else {
            R.font.nunito_sans_600
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun unbind() {
        binding.run {
            // Releasing the channel view and dropping the click listener keeps a recycled row from
            // holding the previous event's player or callback.
            channelView.releaseResources()
            root.setOnClickListener(null)
        }
    }
}
