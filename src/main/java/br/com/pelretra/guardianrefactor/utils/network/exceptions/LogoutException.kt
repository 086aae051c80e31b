/*
 * Carries only message text and no resource id, unlike BaseException subclasses.
 */
package br.com.pelretra.guardianrefactor.utils.network.exceptions

class LogoutException(message: String) : Exception(message)
