/*
 * Holds four separate flags for a partition's state; Parcelize generates the Parcel code that lets
 * Partition carry it.
 */
package br.com.pelretra.integrador.amt.models.partition

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class PartitionStatus(
    var isActivated: Boolean,
    var isDeactivated: Boolean,
    var isPartial: Boolean,
    var isInAlarm: Boolean
) : Parcelable
