/*
 * Opens fixed external pages by firing a view intent for each constant address through the given
 * activity. When the activity is null, nothing is started.
 */
package br.com.pelretra.integrador.modules.about

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.utils.constants.ApiConstants

class AboutViewModel : ViewModel() {

    /**
     * startActivity throws ActivityNotFoundException when no installed app can handle the view
     * intent.
     */
    fun openManual(activity: Activity?) {

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ApiConstants.MANUAL_URL))
        activity?.startActivity(intent)
    }

    fun openTerms(activity: Activity?) {

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ApiConstants.TERMS_URL))
        activity?.startActivity(intent)
    }

    fun openPrivacy(activity: Activity?) {

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ApiConstants.PRIVACY_URL))
        activity?.startActivity(intent)
    }
}
