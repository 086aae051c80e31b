/*
 * Mutable holder pairing an optional selected camera with the current player mode.
 */
package br.com.pelretra.integrador.modules.selectvideo

import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.enums.PlayerMode

data class PlayerState(var selectedCamera: Camera?, var playerMode: PlayerMode)
