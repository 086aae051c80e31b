/*
 * Kinds of device list item, each mapped to the layout resource it is drawn with.
 */
package br.com.pelretra.integrador.utils.enums

import br.com.pelretra.integrador.R

enum class DeviceItemType {
    ALARM_CENTRAL_CONTROLLER,
    PGM_CONTROLLER,
    MULTIPLE_VIDEO,
    SINGLE_VIDEO,
    ADVERTISEMENT,
    BOTTOM_SPACE;

    /**
     * The when covers every constant, so adding a type fails to compile until it is given a
     * layout.
     */
    val layoutResource: Int get() = when (this) {
        ALARM_CENTRAL_CONTROLLER -> R.layout.item_alarm_controller
        PGM_CONTROLLER -> R.layout.item_pgm_controller
        MULTIPLE_VIDEO -> R.layout.item_multiple_video
        SINGLE_VIDEO -> R.layout.item_single_video
        ADVERTISEMENT -> R.layout.item_advertisement
        BOTTOM_SPACE -> R.layout.item_bottom_space
    }
}
