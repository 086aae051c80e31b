package br.com.pelretra.guardianrefactor.utils.models

import android.os.Parcelable
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import kotlinx.parcelize.Parcelize

/**
 * Names one device of any kind: its id and its type.
 */
@Parcelize
data class DevicePair(
    val id: Int,
    val type: DeviceType
) : Parcelable
