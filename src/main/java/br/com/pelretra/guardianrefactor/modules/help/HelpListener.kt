/*
 * The callback the help rows use to report a tapped HelpItem.
 */
package br.com.pelretra.guardianrefactor.modules.help

import br.com.pelretra.guardianrefactor.utils.enums.HelpItem

interface HelpListener {
    fun onItemClicked(item: HelpItem)
}
