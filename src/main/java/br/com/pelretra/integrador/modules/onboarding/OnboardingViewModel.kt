/*
 * Tracks whether the last onboarding page is showing and decides where the user goes next, based
 * on an extra that says whether onboarding was opened from the dashboard.
 */
package br.com.pelretra.integrador.modules.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper

class OnboardingViewModel : ViewModel() {

    var isLastItem = MutableLiveData<Boolean>()
    var showSkipConfirmationDialogLiveData = MutableLiveData<Boolean>()

    private val numberOfItems = 3
    /**
     * Stays null until initWithExtras runs, and stays null if the extras are null.
     */
    private var isFromDashboard: Boolean? = null

    init {
        isLastItem.value = false
    }

    fun initWithExtras(extras: Bundle?) {
        isFromDashboard = extras?.getBoolean("isFromDashboard", false)
    }

    fun onPageSelected(position: Int) {
        // With 3 items, position 2 gives true, and positions 0 and 1 give false.
        isLastItem.value = (position == numberOfItems - 1)
    }

    fun startNextActivity(activity: Activity) {
        // The comparison with true sends null and false alike to the welcome screen.
        if (isFromDashboard == true) {
            startDashboard(activity)
        } else {
            startWelcome(activity)
        }
    }

    fun skipClicked() {
        showSkipConfirmationDialogLiveData.value = true
    }

    private fun startWelcome(activity: Activity) {
        // Only this path sets the flag to false; the dashboard path leaves it unchanged.
        PreferencesHelper.shouldShowOnboarding = false

        val intent = Intent(activity, WelcomeActivity::class.java)
        // Start the welcome screen as a fresh task, dropping the onboarding from the back stack
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    private fun startDashboard(activity: Activity) {
        // Finishing returns to the activity beneath in the back stack; no new activity is started.
        activity.finish()
    }
}
