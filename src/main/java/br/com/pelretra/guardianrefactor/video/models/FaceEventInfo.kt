package br.com.pelretra.guardianrefactor.video.models

import android.graphics.Bitmap
import java.util.Calendar

/***
 * Represents a face event
 */
data class FaceEventInfo(
    var channelIndex: Int,
    var channelName: String,
    var eventTime: Calendar,
    var filters: FaceEventFiltersModel,
    var personName: String,
    var personId: String,
    var faceImagePath: String,
    var faceImage: Bitmap?,
    var databaseImagePath: String,
    var databaseImage: Bitmap?,
    var eventImagePath: String,
    var eventImage: Bitmap?,
)
