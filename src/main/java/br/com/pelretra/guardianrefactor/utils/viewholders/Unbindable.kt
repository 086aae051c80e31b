/*
 * Declares one method, unbind(), as a shared contract that each implementer defines.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

interface Unbindable {
    fun unbind()
}
