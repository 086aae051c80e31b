/*
 * Camera and play type for an event video, with an optional time.
 */
package br.com.pelretra.integrador.utils.pokos

import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.utils.enums.PlayType

class EventVideo(val camera: Camera, val playType: PlayType, val time: Long?)
