/*
 * Describes one recorded event on a channel: its start and end time, event type and filter, plus
 * an image file path and a loaded bitmap, both of which may be null.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.graphics.Bitmap

import br.com.pelretra.guardianrefactor.video.utils.enums.EventFilter
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs

import java.util.Calendar

data class EventInfo(
    var channelIndex: Int,
    var startTime: Calendar,
    var endTime: Calendar,
    var eventType: EventTypeIvs,
    var eventFilter: EventFilter,
    var imagePath: String?,
    var image: Bitmap?
)
