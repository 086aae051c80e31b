/*
 * Holds user-chosen search criteria for face events and translates them into the SDK's recognition
 * or detection query structs. Callers set times with the date extensions, which round to a whole
 * minute or the end of a day and store the result, before calling a to…Params converter. Any
 * criterion left null leaves the matching SDK field at its default, and a null channel becomes -1.
 */
package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.video.utils.extensions.toNET_TIME

import com.company.NetSDK.MEDIAFILE_FACERECOGNITION_PARAM
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_PARAM

import java.util.Calendar

data class FaceEventParams(
    var deviceId: String? = null,
    var channelIndex: Int? = null,
    var filters: FaceEventFiltersModel? = null,
    var startTime: Calendar? = null,
    var endTime: Calendar? = null
)

fun FaceEventParams.setStartDate(date: Calendar): Calendar {
    /**
     * Changes the passed Calendar in place, keeping its minute and zeroing the seconds, so
     * 14:37:25 becomes 14:37:00. The caller's object is the same one stored in startTime.
     */
    date.set(
        date[Calendar.YEAR],
        date[Calendar.MONTH],
        date[Calendar.DAY_OF_MONTH],
        date[Calendar.HOUR_OF_DAY],
        date[Calendar.MINUTE],
        0
    )

    startTime = date

    return date
}

fun FaceEventParams.setEndDateAsEndOfDay(date: Calendar): Calendar {
    // Unlike the other setters, this builds a new Calendar and leaves the argument untouched. Any
    // time on a given day gives that day at 23:59:59.
    val endOfDay = Calendar.getInstance().apply {
        set(
            date[Calendar.YEAR],
            date[Calendar.MONTH],
            date[Calendar.DAY_OF_MONTH],
            23,
            59,
            59
        )
    }

    endTime = endOfDay

    return endOfDay
}

fun FaceEventParams.setEndDate(date: Calendar): Calendar {
    // Works like setStartDate but sets seconds to 59, so 14:37:25 becomes 14:37:59 and the whole
    // minute is included.
    date.set(
        date[Calendar.YEAR],
        date[Calendar.MONTH],
        date[Calendar.DAY_OF_MONTH],
        date[Calendar.HOUR_OF_DAY],
        date[Calendar.MINUTE],
        59
    )

    endTime = date

    return date
}

fun FaceEventParams.toFaceRecognitionEventParams(): MEDIAFILE_FACERECOGNITION_PARAM {
    return MEDIAFILE_FACERECOGNITION_PARAM().apply {
        filters?.gender?.getToFaceRecognitionSdkEnum()?.let { stPersonInfoEx.bySex = it }
        // A non-null age filter both turns on the age range and supplies its bounds.
        filters?.age?.let {
            stPersonInfoEx.bAgeEnable = true
            stPersonInfoEx.nAgeRange = it.getToIntArray()
        }
        filters?.beard?.getToFaceRecognitionSdkEnum()?.let { stPersonInfoEx.emBeard = it }
        filters?.glasses?.getToFaceRecognitionSdkEnum()?.let { stPersonInfoEx.byGlasses = it }
        filters?.mask?.getToFaceRecognitionSdkEnum()?.let { stPersonInfoEx.emMask = it }

        // -1 searches all channels
        nChannelId = channelIndex ?: -1
        stStartTime = startTime?.toNET_TIME()
        stEndTime = endTime?.toNET_TIME()

        abPersonInfoEx = true

        bSimilaryRangeEnable = true
        // Similarity is always range-limited. The lower bound is the filter's value, or 80 if
        // unset, and the upper bound is 99, so a filter of 90 searches 90 to 99.
        nSimilaryRange = intArrayOf(filters?.similarity ?: 80, 99)
    }
}

fun FaceEventParams.toFaceDetectionEventParams(): MEDIAFILE_FACE_DETECTION_PARAM {
    return MEDIAFILE_FACE_DETECTION_PARAM().apply {
        filters?.gender?.getToFaceDetectionSdkEnum()?.let { emSex = it }
        filters?.age?.let {
            bAgeEnable = true
            nAgeRange = it.getToIntArray()
        }
        filters?.beard?.getToFaceDetectionSdkEnum()?.let { emBeard = it }
        filters?.glasses?.getToFaceDetectionSdkEnum()?.let { emGlasses = it }
        filters?.mask?.getToFaceDetectionSdkEnum()?.let { emMask = it }

        // -1 searches all channels
        nChannelID = channelIndex ?: -1
        emPicType = 2
        stuStartTime = startTime?.toNET_TIME()
        stuEndTime = endTime?.toNET_TIME()
    }
}
