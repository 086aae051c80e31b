/*
 * Builds the save-document intent from the stock CreateDocument contract, with the input as
 * suggested title, then overwrites its MIME type with the constructor's fileType.
 */
package br.com.pelretra.guardianrefactor.utils.contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts

/**
 * An [CreateDocument] with a dynamic MIME/type
 */
class CreateDocumentContract(val fileType: String) : ActivityResultContracts.CreateDocument() {
    override fun createIntent(context: Context, input: String): Intent {
        val intent: Intent = super.createIntent(context, input)
        intent.type = fileType
        return intent
    }
}
