/*
 * Found-devices row with an item type, an optional title and an optional device of any type.
 */
package br.com.pelretra.integrador.utils.pokos

import br.com.pelretra.integrador.utils.enums.FoundDevicesItemType

data class FoundDevicesListItem(val type : FoundDevicesItemType, val title: String?, val device : Any?)
