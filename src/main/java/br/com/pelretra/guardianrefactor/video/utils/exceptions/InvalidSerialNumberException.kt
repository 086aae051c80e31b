/*
 * Resolves the resource id to text through the application context when constructed.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.GuardianApplication

class InvalidSerialNumberException(messageRes: Int) : Exception(GuardianApplication.applicationContext().getString(messageRes))
