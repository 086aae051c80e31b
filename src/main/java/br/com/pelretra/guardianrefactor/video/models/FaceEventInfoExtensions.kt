/*
 * Turns the two kinds of SDK search results, recognition matches and plain detections, into the
 * shared FaceEventInfo model, so both kinds of face event can be handled alike. Each converter
 * reads the record's channel, time, face attributes and image paths. Attribute enums are mapped
 * through the FaceEventFilters helpers. channelName is left empty and all three bitmaps are left
 * null, so only paths are filled here.
 */
@file:JvmName("FaceEventInfoKt")

package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.utils.extensions.isAllZero
import br.com.pelretra.guardianrefactor.utils.extensions.toCalendar
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters
import com.company.NetSDK.MEDIAFILE_FACERECOGNITION_INFO
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_INFO

/**
 * Convert SDK response to face recognition info
 */
fun MEDIAFILE_FACERECOGNITION_INFO.toFaceEventInfo(): FaceEventInfo {
    val channelIndex = this.nChannelId
    val eventTime = stTime.toCalendar()
    // Similarity comes from the first candidate only, so stuCandidatesEx must hold at least one
    // entry or the indexing throws.
    val faceFilter = FaceEventFiltersModel(
        stuCandidatesEx[0].bySimilarity.toInt(),
        FaceEventFilters.Gender.fromSdkEnumToGender(stuFaceInfoObject.emSex),
        FaceEventFilters.Age.fromSdkEnumToAge(stuFaceInfoObject.nAge),
        FaceEventFilters.Beard.fromSdkEnumToBeard(stuFaceInfoObject.emBeard),
        FaceEventFilters.Glasses.fromSdkEnumToGlasses(stuFaceInfoObject.emGlasses),
        FaceEventFilters.Mask.fromSdkEnumToMask(stuFaceInfoObject.emMask)
    )
    val personName = String(stuCandidatesEx[0].stPersonInfo.szPersonName)
    // An all-zero ID buffer gives an empty personId instead of a string built from those bytes.
    val personId = if(stuCandidatesEx[0].stPersonInfo.szID.isAllZero()) "" else String(stuCandidatesEx[0].stPersonInfo.szID)
    // Index 0 of szObjectUrls is used as the captured face and index 1 as the database face, so
    // the array needs at least two entries.
    val faceImagePath = String(stuGeneralInfo.szObjectUrls[0])
    val databaseImagePath = String(stuGeneralInfo.szObjectUrls[1])
    val eventImagePath = String(stuGeneralInfo.szFilePath)
    return FaceEventInfo(
        channelIndex = channelIndex,
        channelName = "",
        eventTime = eventTime,
        filters = faceFilter,
        personName = personName,
        personId = personId,
        faceImagePath = faceImagePath,
        faceImage = null,
        databaseImagePath = databaseImagePath,
        databaseImage = null,
        eventImagePath = eventImagePath,
        eventImage = null
    )
}

/**
 * Convert SDK response to face detection info
 */
fun MEDIAFILE_FACE_DETECTION_INFO.toFaceEventInfo(): FaceEventInfo {
    val channelIndex = this.ch
    val eventTime = starttime.toCalendar()
    // Detection records carry no match score, so similarity is null.
    val faceFilter = FaceEventFiltersModel(
        null,
        FaceEventFilters.Gender.fromSdkEnumToGender(emSex),
        FaceEventFilters.Age.fromSdkEnumToAge(nAge),
        FaceEventFilters.Beard.fromSdkEnumToBeard(emBeard),
        FaceEventFilters.Glasses.fromSdkEnumToGlasses(emGlasses),
        FaceEventFilters.Mask.fromSdkEnumToMask(emMask)
    )
    val personName = ""
    val personId = ""
    // When szFaceObjectUrl is all zero, szFilePath becomes the face path and the scene image's
    // path becomes the event image. Otherwise the face URL and szFilePath fill those two roles.
    val faceImagePath = if(szFaceObjectUrl.isAllZero()) String(szFilePath) else String(szFaceObjectUrl)
    val databaseImagePath = ""
    val eventImagePath = if(szFaceObjectUrl.isAllZero()) String(stuSceneImage.szFilePath) else String(szFilePath)
    return FaceEventInfo(
        channelIndex = channelIndex,
        channelName = "",
        eventTime = eventTime,
        filters = faceFilter,
        personName = personName,
        personId = personId,
        faceImagePath = faceImagePath,
        faceImage = null,
        databaseImagePath = databaseImagePath,
        databaseImage = null,
        eventImagePath = eventImagePath,
        eventImage = null
    )
}
