/*
 * LoginResult variant holding mobileName and mobileModel strings, both required.
 */
package br.com.pelretra.guardianrefactor.utils.models

data class LoggedAnotherDevice(
        var mobileName: String,
        var mobileModel: String
) : LoginResult()
