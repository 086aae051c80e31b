/*
 * Gathers the settings for a new alarm device, and Parcelize lets it travel inside a Bundle or
 * Intent.
 */
package br.com.pelretra.integrador.utils.pokos

import android.annotation.SuppressLint
import android.os.Parcelable

import br.com.pelretra.integrador.amt.enums.AlarmModel

import kotlinx.android.parcel.Parcelize

/**
 * Every field has a default, so an empty instance can be built.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class NewDeviceInfo(
    var name: String? = null,
    var username: String? = null,
    var password: String? = null,
    var model: AlarmModel? = null,
    var servicePort: Int? = null,
    var enabledPartitions: List<Boolean> = listOf()
) : Parcelable
