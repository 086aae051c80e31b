/*
 * Base for exceptions that carry an Android string resource id next to their message text.
 */
package br.com.pelretra.guardianrefactor.utils.network.exceptions

abstract class BaseException(
    message: String,
    val messageResource: Int
) : Exception(message)
