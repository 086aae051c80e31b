package br.com.pelretra.integrador.utils.extensions

import android.util.Patterns
import java.net.Inet6Address
import java.net.InetAddress

fun String.isEmail(): Boolean = this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String.isIP(): Boolean = Patterns.IP_ADDRESS.matcher(this).matches()

/**
 * Only a literal with ':' is parsed, so no name lookup is made.
 */
fun String.isIPV6(): Boolean = this.contains(':') && this.matches(Regex("^[0-9A-Fa-f:.]+$")) &&
    try { InetAddress.getByName(this) is Inet6Address } catch (e: Exception) { false }

/**
 * Separators are optional, so "AABBCCDDEEFF" and "AA:BB:CC:DD:EE:FF" both pass.
 */
fun String.isMAC(): Boolean = this.matches(Regex("^(\\p{XDigit}{2}[:.-]?){5}\\p{XDigit}{2}$"))

fun String.isURL(): Boolean = Patterns.WEB_URL.matcher(this).matches()

/**
 * 3 or more word characters.
 */
fun String.isValidSerial(): Boolean = this.matches(Regex("^\\w{3,}$"))
