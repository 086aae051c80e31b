/*
 * Plays a splash animation, optionally asks for biometric or device-credential authentication,
 * then reads the view model's login state and forwards the user to one next screen. The animation
 * listener drives the flow: when the animation ends, or is cancelled by a three-second timer,
 * requestBiometricAuth runs. Only after authentication succeeds or is skipped does
 * registerObservers subscribe to loggedLiveData. Every route ends in prepareToStartActivity, which
 * starts the session routines, launches the target and finishes this activity.
 */
package br.com.pelretra.guardianrefactor.modules.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityMainBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.EventDetailsActivity
import br.com.pelretra.guardianrefactor.modules.migration.dataMigration.DataMigrationActivity
import br.com.pelretra.guardianrefactor.modules.migration.onboarding.OnboardingNewsActivity
import br.com.pelretra.guardianrefactor.modules.welcome.WelcomeActivity
import br.com.pelretra.guardianrefactor.utils.helpers.BiometricPromptHelper
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.models.Logged
import br.com.pelretra.guardianrefactor.utils.models.LoggedAnotherDevice
import br.com.pelretra.guardianrefactor.utils.models.NotLogged
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var viewModel: MainViewModel

    /**
     * Kept so onDestroy can dispose the splash timer, which stops its callback from touching the
     * binding after the activity is destroyed.
     */
    private var animationDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate for the splash screen library to
        // take over the launch window.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_TransparentStatusBar)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        FileManager.init(this)

        setupSystemBarsColor()
        setupSplashListener()
    }

    override fun onDestroy() {
        animationDisposable?.dispose()
        super.onDestroy()
    }

    private fun setupSystemBarsColor() {
        window.apply {
            statusBarColor = getColor(R.color.kelly_green)
            navigationBarColor = getColor(R.color.kelly_green)
        }
    }

    private fun setupSplashListener() {
        // The button reruns the whole authentication check; it only becomes visible through the
        // prompt's second callback in requestBiometricAuth.
        binding.usePhonePasswordBtn.setOnClickListener { requestBiometricAuth() }

        // Both ending and cancelling the animation lead to requestBiometricAuth, so the flow moves
        // on whether the animation finishes on its own or is stopped by the timer.
        binding.splashAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Caps the splash at SPLASH_DURATION seconds from the animation's start. If the
                // animation is still running or paused at that point, it is cancelled, which fires
                // onAnimationCancel.
                animationDisposable = Observable.timer(SPLASH_DURATION, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (animation.isRunning || animation.isPaused) {
                            binding.splashAnimation.cancelAnimation()
                        }
                    }
            }

            override fun onAnimationEnd(animation: Animator) {
                requestBiometricAuth()
            }

            override fun onAnimationCancel(animation: Animator) {
                requestBiometricAuth()
            }
        })
    }

    /**
     * There are three outcomes. With the biometry preference off, the activity observes the login
     * state right away. With it on and canAuthenticate returning BIOMETRIC_SUCCESS for weak
     * biometrics or device credential, the prompt is shown and observing starts only in its first
     * callback. With it on and any other result, such as no enrolled credential, the preference is
     * switched off so later launches skip the check, and observing starts at once.
     */
    private fun requestBiometricAuth() {
        val biometricManager = BiometricManager.from(applicationContext)
        val canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_WEAK or DEVICE_CREDENTIAL)
        if (PreferencesHelper.isBiometryEnabled) {
            if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
                BiometricPromptHelper.createBiometricPrompt(
                    this,
                    {
                        registerObservers()
                    },
                    {
                        // The second callback shows the retry button; the visibility check avoids
                        // writing the same value again on repeated callbacks.
                        if (binding.usePhonePasswordBtn.visibility != View.VISIBLE) {
                            binding.usePhonePasswordBtn.visibility = View.VISIBLE
                        }
                    }
                )
            } else {
                PreferencesHelper.isBiometryEnabled = false
                registerObservers()
            }
        } else {
            registerObservers()
        }
    }

    private fun registerObservers() {
        // LiveData hands its latest value to a new active observer, so a state the view model
        // already set during its init is still delivered here.
        viewModel.loggedLiveData.observe(this) {
            when (it) {
                is Logged -> {
                    checkLoggedRoute(it)
                }
                is LoggedAnotherDevice, NotLogged -> {
                    goToWelcome()
                }
            }
        }
    }

    private fun checkLoggedRoute(it: Logged) {
        val shouldRunMigration = it.shouldRunMigration
        val resourcesLoaded = it.resourcesLoaded
        val shouldShowOnboarding = it.shouldShowOnboarding
        val event = intent.getParcelableExtra<LocalEvent>("LOCAL_EVENT")

        // Order decides the route. Migration beats everything else. Unloaded resources go straight
        // to the dashboard, even with onboarding due or an event extra present. A LOCAL_EVENT
        // extra is honoured only when neither applies. Example: Logged(resourcesLoaded = true,
        // shouldShowOnboarding = false) with an event extra leads to goToEvents.
        when {
            shouldRunMigration -> goToDataMigration()
            !resourcesLoaded -> goToDashboard()
            shouldShowOnboarding -> goToOnboarding()
            event != null -> goToEvents(event)
            else -> goToDashboard()
        }
    }

    private fun goToDataMigration() {
        val intent = Intent(this, DataMigrationActivity::class.java)
        prepareToStartActivity(intent)
    }

    private fun goToWelcome() {
        val intent = Intent(this, WelcomeActivity::class.java)
        prepareToStartActivity(intent)
    }

    private fun goToOnboarding() {
        val intent = Intent(this, OnboardingNewsActivity::class.java)
        prepareToStartActivity(intent)
    }

    private fun goToDashboard() {
        val intent = Intent(this, DashboardActivity::class.java)
        prepareToStartActivity(intent)
    }

    private fun goToEvents(event: LocalEvent) {
        // Details open only for a linked event that has at least one picture or a channel, and a
        // null numPictures counts as 0. Example: numPictures = 2, channel = null, isLinkedEvent =
        // true opens EventDetailsActivity. The same event with isLinkedEvent = false opens the
        // dashboard with GO_TO_EVENTS.
        val intent = if (((event.numPictures ?: 0) > 0 || event.channel != null) && event.isLinkedEvent) {
            Intent(this, EventDetailsActivity::class.java).apply {
                // The analytics event is sent while the intent is built, before the activity is
                // started.
                FirebaseAnalyticsHelper.sendOpenEventDetailsEvent()
                putExtra("LOCAL_EVENT", event)
            }
        } else {
            Intent(this, DashboardActivity::class.java).apply {
                putExtra("GO_TO_EVENTS", true)
            }
        }
        // If the target activity is already in the task, the activities above it are cleared and
        // that instance receives the intent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        prepareToStartActivity(intent)
    }

    /**
     * Runs for every route, including the welcome screen. finish() removes the splash so back
     * navigation does not return to it.
     */
    private fun prepareToStartActivity(intent: Intent) {
        viewModel.setupSessionRoutines()
        startActivity(intent)
        finish()
    }

    private companion object {
        private const val SPLASH_DURATION = 3L
    }
}
