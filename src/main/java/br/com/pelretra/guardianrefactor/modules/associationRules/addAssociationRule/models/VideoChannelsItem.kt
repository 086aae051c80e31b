/*
 * Holds one device's channel list plus mutable view state: selectedChannels begins as a new empty
 * set per instance, and isExpanded starts false.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models

import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders.ChannelListItem

data class VideoChannelsItem(
    val deviceId: String,
    val name: String,
    val channels: List<ChannelListItem>,
    var selectedChannels: MutableSet<ChannelListItem> = mutableSetOf(),
    var isExpanded: Boolean = false
)
