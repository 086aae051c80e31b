/*
 * Lists the row kinds of a found-devices list, each giving its own layout resource through the
 * abstract viewLayout, and looks a kind up from its ordinal.
 */
package br.com.pelretra.integrador.utils.enums

import br.com.pelretra.integrador.R

enum class FoundDevicesItemType {
    SUBTITLE {
        override val viewLayout: Int
            get() = R.layout.item_found_device_subtitle
    },
    VIDEO_DEVICE {
        override val viewLayout: Int
            get() = R.layout.item_found_video_device
    },
    ALARM_CENTRAL {
        override val viewLayout: Int
            get() = R.layout.item_found_alarm_device
    },
    ADD_MANUALLY {
        override val viewLayout: Int
            get() = R.layout.item_found_add_manually
    };

    abstract val viewLayout: Int

    companion object {
        /**
         * The map is built once, keyed by ordinal, so from(1) gives VIDEO_DEVICE and any ordinal
         * outside 0..3 gives null.
         */
        private val map = values().associateBy(FoundDevicesItemType::ordinal)
        fun from(ordinal: Int) = map[ordinal]
    }
}
