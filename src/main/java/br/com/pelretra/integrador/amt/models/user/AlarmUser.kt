/*
 * Parcelable holder for an alarm user's id and name, both nullable and mutable.
 */
package br.com.pelretra.integrador.amt.models.user

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class AlarmUser(
    var id: Int? = null,
    var name: String? = null
) : Parcelable
