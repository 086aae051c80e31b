/*
 * Wraps found devices in a list whose elements may be of any type.
 */
package br.com.pelretra.integrador.utils.pokos

data class FoundDevicesDataSource(val devices: List<Any>)
