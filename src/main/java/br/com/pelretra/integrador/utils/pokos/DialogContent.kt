/*
 * Holds optional dialog text. create resolves string resource ids through a resource provider and
 * leaves a field null when its id or the provider is null.
 */
package br.com.pelretra.integrador.utils.pokos

import br.com.pelretra.integrador.utils.providers.BaseResourceProvider

class DialogContent (
    val message: String? = null,
    val title: String? = null
){
    companion object {
        fun create(resourceProvider : BaseResourceProvider? = null, messageId: Int? = null, titleId: Int? = null) : DialogContent{
            return DialogContent(
                message = messageId?.let{ resourceProvider?.getString(it) },
                title = titleId?.let{ resourceProvider?.getString(it) }
            )
        }
    }
}
