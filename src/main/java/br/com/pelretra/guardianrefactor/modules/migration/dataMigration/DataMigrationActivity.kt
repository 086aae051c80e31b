/*
 * Runs a screen that starts a data migration in DataMigrationViewModel on creation and maps the
 * view model's state, loading, error and logout LiveData onto the layout and a Lottie animation.
 * While migrating, the animation loops one frame range. A successful result waits in
 * shouldRunCompletedAnimation until the shared listener sees the loop repeat at least once, and
 * only then switches to the completed range and texts. A failure clears both flags and shows a
 * retry button that starts the migration again. From the completed state, the continue button
 * opens onboarding or the dashboard depending on SessionHelper, and each navigation finishes this
 * activity.
 */
package br.com.pelretra.guardianrefactor.modules.migration.dataMigration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityDataMigrationBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.migration.onboarding.OnboardingNewsActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.LogoutDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import com.airbnb.lottie.LottieDrawable

/**
 * Implements LogoutDialog.LogoutListener so that a confirmation in the dialog opened by the close
 * button comes back through onLogoutConfirmed.
 */
class DataMigrationActivity: BaseActivity(), LogoutDialog.LogoutListener {

    companion object {
        private const val ALREADY_PLAYED_ANIMATION = "ALREADY_PLAYED_ANIMATION"
    }

    private lateinit var binding: ActivityDataMigrationBinding
    private lateinit var viewModel: DataMigrationViewModel
    /**
     * Saved and restored across recreation, so a restored screen can show success at once instead
     * of waiting for another full loop; shouldRunCompletedAnimation is not saved.
     */
    private var animationPlayedOnce = false
    private var shouldRunCompletedAnimation = false

    // The completed state waits until the progress loop has played at least once
    private var listener = object : AnimatorListenerAdapter() {
        // Fires each time the infinite progress loop wraps from frame 418 back to 0, which is the
        // earliest point where success may be shown.
        override fun onAnimationRepeat(animation: Animator) {
            animationPlayedOnce = true
            if (shouldRunCompletedAnimation) {
                showMigrationCompletedState()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDataMigrationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[DataMigrationViewModel::class.java]
        setupView()
        registerObservers()
        viewModel.startDataMigration()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(ALREADY_PLAYED_ANIMATION, animationPlayedOnce)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        animationPlayedOnce = savedInstanceState.getBoolean(ALREADY_PLAYED_ANIMATION)
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun setupMigrationState(migrationState: MigrationState) {
        when(migrationState) {
            MigrationState.IN_PROGRESS -> showMigrationInProgressState()
            // If the loop has already wrapped, success is shown now; otherwise the flag is set and
            // the listener shows it on the next repeat.
            MigrationState.SUCCESSFUL -> {
                if (animationPlayedOnce) {
                    showMigrationCompletedState()
                } else {
                    shouldRunCompletedAnimation = true
                }
            }
            MigrationState.FAILED -> {
                // Both flags are cleared so that after a retry, a success again waits for one full
                // loop of the fresh progress animation.
                animationPlayedOnce = false
                shouldRunCompletedAnimation = false
                showMigrationFailedState()
            }
        }
    }

    private fun setupView() {
        val rootScreenView = binding.root
        setToDrawnUnderSystemBar(rootScreenView)
        setupLabels()
        setupCloseClickListener()
    }

    private fun registerObservers() {
        viewModel.migrationStateLiveData.observe(this) { migrationState ->
            setupMigrationState(migrationState)
        }
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }
        // The view model sends string resource ids, which are resolved here before being shown.
        viewModel.errorMessageLiveData.observe(this) { messageRes ->
            showToast(getString(messageRes))
        }
        // The view model supplies the intent to open after logout; startNextActivity also finishes
        // this screen.
        viewModel.logoutLiveData.observe(this) { intent ->
            startNextActivity(intent)
        }
    }

    private fun setupLabels() {
        binding.descriptionText.movementMethod = ScrollingMovementMethod()
        binding.continueButton.isSelected = true
    }

    private fun setupCloseClickListener() {
        binding.closeButton.setOnClickListener {
            showLogoutDialog()
        }
    }

    private fun showMigrationInProgressState() {
        runMigrationInProgressAnimation()
        binding.titleView.text = getString(R.string.hello)
        binding.descriptionText.text = getString(R.string.migration_description).spannedHtml()
        binding.migrationInProgressText.text = getString(R.string.data_migration_in_progress)
        binding.continueButton.visibility = View.GONE
        binding.closeButton.visibility = View.GONE
        // The listener is cleared so the hidden button can no longer retry or navigate from a
        // previous state.
        binding.continueButton.setOnClickListener(null)
    }

    private fun showMigrationCompletedState() {
        runMigrationCompletedAnimation()
        binding.titleView.text = getString(R.string.data_updated)
        binding.migrationInProgressText.text = getString(R.string.data_migration_success)
        binding.continueButton.text = getString(R.string.continue_text)
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.setOnClickListener {
            // Read when tapped, not when the completed state is set up, so it uses the session
            // value current at that moment.
            if (SessionHelper.shouldShowOnboarding) {
                openOnboardingNewsActivity()
            } else {
                openDashboardActivity()
            }
        }
    }

    private fun showMigrationFailedState() {
        runMigrationFailedAnimation()
        binding.titleView.text = getString(R.string.fail_exclamation)
        binding.descriptionText.text = getString(R.string.data_migration_error_description).spannedHtml()
        binding.migrationInProgressText.text = getString(R.string.data_migration_error)
        binding.continueButton.text = getString(R.string.try_again)
        binding.continueButton.visibility = View.VISIBLE
        binding.closeButton.visibility = View.VISIBLE
        binding.continueButton.setOnClickListener {
            viewModel.startDataMigration()
        }
    }

    private fun showLogoutDialog() {
        LogoutDialog.newInstance(false).also {
            showDialogFragment(it, "LogoutDialog")
        }
    }

    private fun openDashboardActivity() {
        startNextActivity(
            Intent(this, DashboardActivity::class.java)
        )
    }

    private fun openOnboardingNewsActivity() {
        startNextActivity(
            Intent(this, OnboardingNewsActivity::class.java)
        )
    }

    private fun startNextActivity(intent: Intent) {
        startActivity(intent)
        // Finishing removes this screen from the back stack, so going back from the next screen
        // does not return to the migration.
        finish()
    }

    // Frames 0-418 loop while migrating, 421-508 show success, 510-585 show failure
    private fun runMigrationInProgressAnimation() {
        binding.progressAnimation.run {
            repeatCount = LottieDrawable.INFINITE
            setMinAndMaxFrame(0, 418)
            // The listener is added again each time this runs, including on a retry after the
            // failed state removed it.
            addAnimatorListener(listener)
            playAnimation()
        }
    }

    private fun runMigrationCompletedAnimation() {
        binding.progressAnimation.run {
            repeatCount = 0
            // Pausing before changing the frame range lets playAnimation start the new range from
            // the beginning, and repeatCount 0 plays it once.
            pauseAnimation()
            setMinAndMaxFrame(421, 508)
            // With the listener removed, a repeat of this range cannot call
            // showMigrationCompletedState again.
            removeAnimatorListener(listener)
            playAnimation()
        }
    }

    private fun runMigrationFailedAnimation() {
        binding.progressAnimation.run {
            repeatCount = 0
            pauseAnimation()
            // Same steps as the completed animation, using the failure frame range.
            setMinAndMaxFrame(510, 585)
            removeAnimatorListener(listener)
            playAnimation()
        }
    }

    override fun onLogoutConfirmed() {
        // The result of the logout attempt comes back through logoutLiveData, which opens the
        // returned intent.
        viewModel.tryToLogout(this)
    }
}
