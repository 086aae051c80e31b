/*
 * Gives every reply-code enum one shared error property, typed Any so each enum can narrow it.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.enums

interface AlarmErrorResponse {
    val error: Any
}
