/*
 * Pairs a ChannelPair with a mutable selection flag, and is parcelable so lists can go into a
 * Bundle.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils

import android.os.Parcelable

import br.com.pelretra.guardianrefactor.video.models.ChannelPair

import kotlinx.parcelize.Parcelize

@Parcelize
data class ChannelListItem(var channelPair: ChannelPair, var isSelected: Boolean = false):Parcelable
