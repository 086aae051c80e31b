/*
 * The callback a support telephone row uses to report its phone string.
 */
package br.com.pelretra.guardianrefactor.modules.help.telephones

interface TelephoneListener {
    fun onTelephoneClicked(phone: String)
}
