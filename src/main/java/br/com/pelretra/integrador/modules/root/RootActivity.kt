/*
 * Sends the launch to one of three screens by stored preferences: welcome when nobody is logged
 * in, otherwise the dashboard if a first place exists, or first-place setup if not. Each target
 * opens with no transition animation, and this screen is finished so Back never returns to it.
 */
package br.com.pelretra.integrador.modules.root

import android.content.Intent
import android.os.Bundle

import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.firstPlace.FirstPlaceActivity
import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper

import io.reactivex.disposables.Disposable

/**
 * Splash.
 */
class RootActivity : BaseActivity() {

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setConnectionCheck(false)

        when {
            // Login is tested first, so a logged-out user reaches welcome even when a first place
            // is stored.
            !PreferencesHelper.isLoggedIn() -> startWelcome()

            PreferencesHelper.hasFirstPlace -> startDashboard()

            !PreferencesHelper.hasFirstPlace -> startAddLocal()

            else -> startWelcome()
        }
    }

    private fun startWelcome() {
        startNextActivity(Intent(this, WelcomeActivity::class.java))
    }

    private fun startDashboard() {
        startNextActivity(Intent(this, DashboardActivity::class.java))
    }

    private fun startAddLocal() {
        startNextActivity(Intent(this, FirstPlaceActivity::class.java))
    }

    private fun startNextActivity(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

}
