/*
 * Reports whether any attribute filter is set; similarity alone does not count.
 */
@file:JvmName("FaceEventFiltersModelKt")

package br.com.pelretra.guardianrefactor.video.models

fun FaceEventFiltersModel.isSomeFilterApplied(): Boolean =
    gender != null || age != null || beard != null || glasses != null || mask != null
