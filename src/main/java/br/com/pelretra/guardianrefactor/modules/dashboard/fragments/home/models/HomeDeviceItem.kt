package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models

import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType

/**
 * One card of the dashboard list, with the flags the adapter sets on it.
 */
abstract class HomeDeviceItem(
    val id: Int,
    var name: String,
    val type: HomeItemType,
    var group: Group? = null,
) {
    var showCardLoading: Boolean = false
    var isGroupNameVisible: Boolean = false
}
