/*
 * Shows the system biometric prompt over an activity and passes the outcome to the caller's
 * lambdas. createBiometricPrompt sets up an authentication callback, builds the prompt and starts
 * authentication straight away, and createPromptInfo supplies the dialog settings. Success runs
 * successCallback, while errors and failed attempts run the optional errorCallback and log the
 * cause.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import br.com.pelretra.guardianrefactor.R
import timber.log.Timber

object BiometricPromptHelper {
    private const val TAG = "BiometricPromptHelper"

    fun createBiometricPrompt(
        activity: AppCompatActivity,
        successCallback: () -> Unit,
        errorCallback: (() -> Unit)? = null,
    ) {
        // The main executor runs all three callbacks on the UI thread, so the caller's lambdas can
        // touch views directly.
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errCode, errString)
                errorCallback?.invoke()
                Timber.tag(TAG).e("errCode is $errCode and errString is: $errString")
            }

            // This fires on a rejected attempt while the prompt stays open, so errorCallback can
            // run several times before a final success or error.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                errorCallback?.invoke()
                Timber.tag(TAG).e("Biometric authentication failed for unknown reason.")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                Timber.tag(TAG).e("Authentication was successful")
                successCallback()
            }
        }
        val biometricPrompt = BiometricPrompt(activity, executor, callback)

        biometricPrompt.authenticate(createPromptInfo(activity))
    }

    /**
     * Allowing DEVICE_CREDENTIAL lets the user fall back to the screen lock, which is why no
     * negative button is set. The dialog title is the app's own label.
     */
    private fun createPromptInfo(activity: AppCompatActivity): BiometricPrompt.PromptInfo =
        BiometricPrompt.PromptInfo.Builder()
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            .setTitle(
                activity.applicationInfo.loadLabel(activity.packageManager).toString()
            )
            .setSubtitle(activity.getString(R.string.release_app_access))
            .setConfirmationRequired(false)
            .build()
}
