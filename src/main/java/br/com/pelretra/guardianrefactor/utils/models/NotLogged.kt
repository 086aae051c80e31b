package br.com.pelretra.guardianrefactor.utils.models

/**
 * A single shared LoginResult that passes null to its constructor.
 */
object NotLogged : LoginResult()
