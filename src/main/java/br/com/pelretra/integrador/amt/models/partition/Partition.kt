/*
 * Wraps an optional partition status so Android components can pass it as a Parcelable.
 */
package br.com.pelretra.integrador.amt.models.partition

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class Partition(
    var status: PartitionStatus? = null
) : Parcelable
