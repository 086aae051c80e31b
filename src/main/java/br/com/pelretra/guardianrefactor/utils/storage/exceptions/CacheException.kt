/*
 * Exception that carries only a message string and is visible only inside this module.
 */
package br.com.pelretra.guardianrefactor.utils.storage.exceptions

internal class CacheException(message: String) : Exception(message)
