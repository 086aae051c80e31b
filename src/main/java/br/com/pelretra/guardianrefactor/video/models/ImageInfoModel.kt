/*
 * Holds the four picture adjustment values copied into and out of each SDK color entry.
 */
package br.com.pelretra.guardianrefactor.video.models

data class ImageInfoModel(
    var brightness: Int,
    var contrast: Int,
    var saturation: Int,
    var hue: Int,
)
