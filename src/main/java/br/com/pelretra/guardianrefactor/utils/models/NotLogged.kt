package br.com.pelretra.guardianrefactor.utils.models

/**
 * A single shared LoginResult.
 */
object NotLogged : LoginResult()
