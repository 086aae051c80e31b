/*
 * Holds an account's email, first name and last name, each nullable.
 */
package br.com.pelretra.guardianrefactor.utils.models

data class WSO2AccountInfo (
    val email: String?,
    val firstName: String?,
    val lastName: String?
)
