/*
 * Maps each play kind one-to-one onto the stream player's VideoMode through the abstract
 * toVideoMode.
 */
package br.com.pelretra.integrador.utils.enums

import br.com.pelretra.integrador.SDK.DahuaStreamPlayer

enum class PlayType {

    LIVE {
        override fun toVideoMode() = DahuaStreamPlayer.VideoMode.LIVE
    },
    PLAYBACK {
        override fun toVideoMode() = DahuaStreamPlayer.VideoMode.PLAYBACK
    };

    abstract fun toVideoMode(): DahuaStreamPlayer.VideoMode
}
