/*
 * Subclasses IOException with no message, so it goes wherever I/O failures are thrown or caught.
 */
package br.com.pelretra.guardianrefactor.utils.network.exceptions

import java.io.IOException

class TokenExpiredException : IOException()
