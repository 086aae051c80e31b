/*
 * Adds an Android string resource id to an Exception message. Each subclass supplies both values.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

abstract class VideoException(message: String, val messageResource: Int) : Exception(message)
