/*
 * Holds firmware update fields as raw byte arrays, serialized through a Moshi-generated adapter,
 * and turns the new version bytes into a Date.
 */
package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.utils.extensions.getDeviceNewVersionDateFormat

import com.squareup.moshi.JsonClass

import java.nio.charset.StandardCharsets
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

@JsonClass(generateAdapter = true)
data class FirmwareUpdateInfo(
    var oldVersion: ByteArray,
    val newVersion: ByteArray,
    val packageUrl: ByteArray,
    val packageId: ByteArray,
    val checksum: ByteArray,
    var hasUpdateAvailable: Boolean,
    var processInitialized: Boolean = false
) {
    @Throws(ParseException::class)
    fun getFormatedNewVersion(): Date {
        // The new version bytes are read as UTF-8 text, which is then parsed below.
        val date = String(newVersion, StandardCharsets.UTF_8)

        // The format obtained for this text parses it, and text that doesn't match makes parse
        // throw ParseException to the caller.
        return SimpleDateFormat().getDeviceNewVersionDateFormat(date).parse(date)
    }
}
