/*
 * Sealed base type extended by Logged and LoggedAnotherDevice, restricting where subclasses are
 * declared.
 */
package br.com.pelretra.guardianrefactor.utils.models

sealed class LoginResult
