package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models

import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType

/**
 * Representa um item do tipo "Atalho" (Bookmark) na tela inicial (Home).
 */
class BookmarkItem(
    id: Int,
    name: String,
    group: Group? = null
) : HomeDeviceItem(id, name, HomeItemType.BOOKMARK, group)
