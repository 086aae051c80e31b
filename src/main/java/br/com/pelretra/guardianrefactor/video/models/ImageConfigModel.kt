/*
 * Pairs the count of color entries with one set of picture adjustments.
 */
package br.com.pelretra.guardianrefactor.video.models

data class ImageConfigModel(
    val colorNum: Int,
    val imageInfo: ImageInfoModel
)
