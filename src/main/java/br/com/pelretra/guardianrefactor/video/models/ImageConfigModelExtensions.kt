/*
 * Converts between the SDK struct AV_CFG_ChannelVideoColor and ImageConfigModel. Reading keeps the
 * color count but only the first color entry, and writing copies that one entry back over the
 * struct.
 */
@file:JvmName("ImageConfigModelKt")

package br.com.pelretra.guardianrefactor.video.models

import com.company.NetSDK.AV_CFG_ChannelVideoColor

fun AV_CFG_ChannelVideoColor.toImageConfigModel(): ImageConfigModel {
    val size = this.nColorNum
    // Entries after index 0 are dropped, so a read followed by a write makes every entry equal to
    // entry 0.
    val firstColorInfo = this.stuColor[0]
    val imageInfoModel = ImageInfoModel(
        brightness = firstColorInfo.nBrightness,
        contrast = firstColorInfo.nContrast,
        saturation = firstColorInfo.nSaturation,
        hue = firstColorInfo.nHue,
    )
    return ImageConfigModel(size, imageInfoModel)
}

fun ImageConfigModel.toAVCFGChannelVideoColor(imageInfo: AV_CFG_ChannelVideoColor): AV_CFG_ChannelVideoColor {
    val imageInfoModel = this.imageInfo
    // The loop bound is the passed struct's nColorNum, not this model's colorNum, and the struct
    // is changed in place.
    val size = imageInfo.nColorNum
    for (i in 0 until size) {
        imageInfo.stuColor[i].nBrightness = imageInfoModel.brightness
        imageInfo.stuColor[i].nContrast = imageInfoModel.contrast
        imageInfo.stuColor[i].nSaturation = imageInfoModel.saturation
        imageInfo.stuColor[i].nHue = imageInfoModel.hue
    }
    return imageInfo
}
