/*
 * Treats a null ChannelState as UNKNOWN, so a missing state reports a camera.
 */
@file:JvmName("ChannelStateKt")

package br.com.pelretra.integrador.model

fun ChannelState?.hasCamera(): Boolean {
    return (this ?: ChannelState.UNKNOWN).hasCamera()
}
