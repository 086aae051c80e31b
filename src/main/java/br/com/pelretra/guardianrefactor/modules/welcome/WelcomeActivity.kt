/*
 * Welcome screen that starts login or registration, shows at most one logout-reason dialog and
 * routes the user onward once login finishes. The buttons ask the view model to begin
 * authentication, and it answers on authLiveData with an intent that is launched for a result.
 * That result goes back to the view model, which then posts a login outcome that picks the
 * migration, onboarding or dashboard screen. A flag kept in the saved state stops the logout
 * dialog from showing again on resume or recreation.
 */
package br.com.pelretra.guardianrefactor.modules.welcome

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.BuildConfig
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityWelcomeBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.migration.dataMigration.DataMigrationActivity
import br.com.pelretra.guardianrefactor.modules.migration.onboarding.OnboardingNewsActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.AccountDeletedDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.AnotherLoginDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast

class WelcomeActivity : BaseActivity() {

  private lateinit var viewModel: WelcomeViewModel
  private lateinit var binding: ActivityWelcomeBinding
  private var lastClickTime: Long = 0
  /**
   * Becomes true after the first check even when no logout extra was present, and survives
   * recreation through onSaveInstanceState.
   */
  private var dialogAlreadyDisplayed = false
  private val DIALOG_ALREADY_DISPLAYED = "DIALOG_ALREADY_DISPLAYED"
  /**
   * Milliseconds between logo taps; taps at 1000 and 1150 ms differ by 150, which is under 200, so
   * the version toast shows.
   */
  private val DOUBLE_CLICK_TIME_DELTA = 200

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityWelcomeBinding.inflate(layoutInflater)
    setContentView(binding.root)
    viewModel = ViewModelProvider(this)[WelcomeViewModel::class.java]

    setupView()
    registerObservers()
    // Runs within onCreate, before onResume, so the first onResume already sees a restored flag
    // and skips the dialog after a rotation.
    recoverLastSavedState(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()

    // onResume runs on every return to the screen, so the flag limits the extras check to one pass
    // per screen instance and its restored state.
    if (!dialogAlreadyDisplayed) {
      checkForLogoutDialog()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putBoolean(DIALOG_ALREADY_DISPLAYED, dialogAlreadyDisplayed)
    super.onSaveInstanceState(outState)
  }

  private fun recoverLastSavedState(savedInstanceState: Bundle?) {
    savedInstanceState?.let {
      dialogAlreadyDisplayed = it.getBoolean(DIALOG_ALREADY_DISPLAYED)
    }
  }

  private fun checkForLogoutDialog() {
    val isForcedLogout = intent.getBooleanExtra("ANOTHER_LOGIN", false)
    val isLoginExpired = intent.getBooleanExtra("LOGIN_EXPIRED", false)
    val isAccountDeleted = intent.getBooleanExtra("ACCOUNT_DELETED", false)

    // Only the first true case applies, so when ANOTHER_LOGIN and LOGIN_EXPIRED are both set, only
    // the forced-logout dialog shows.
    when {
      isForcedLogout -> showForcedLogoutDialog()
      isLoginExpired -> showLoginExpiredDialog()
      isAccountDeleted -> showAccountDeletedDialog()
    }

    // Set whether or not a dialog was shown, so a plain launch also counts as checked.
    dialogAlreadyDisplayed = true
  }

  private fun showForcedLogoutDialog() {
    val mobileName = intent.getStringExtra("MOBILE_NAME")
    val mobileModel = intent.getStringExtra("MOBILE_MODEL")
    // Both device extras are needed for the device dialog; if either is missing, the generic
    // expired-login message is shown instead.
    if (mobileName != null && mobileModel != null) {
      AnotherLoginDialog.newInstance(
        mobileName = mobileName,
        mobileModel = mobileModel,
      ).also { showDialogFragment(it, "AnotherLoginDialog") }
    } else {
      showLoginExpiredDialog()
    }
  }

  private fun showLoginExpiredDialog() {
    MessageDialog.newInstance(
      title = R.string.attention,
      message = R.string.login_expired_dialog
    ).also { showDialogFragment(it, "MessageDialog") }
  }

  private fun showAccountDeletedDialog() {
    AccountDeletedDialog.newInstance()
      .also { showDialogFragment(it, "AccountDeletedDialog") }
  }

  /**
   * Registered as a field initializer so the launcher exists before the activity starts, as the
   * Activity Result API requires.
   */
  private val openLoginCustomTab = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    handleLoginResult(result.resultCode, result.data)
  }

  private fun handleLoginResult(resultCode: Int, data: Intent?) {
    viewModel.handleLoginResult(resultCode, data)
  }

  private fun setupView() {
    setToDrawnUnderSystemBar(binding.root)
    setupListeners()
  }

  private fun setupListeners() {

    binding.constraintGuardianLogo.setOnClickListener {
      showVersionOnDoubleClick()
    }

    with(binding) {
      loginButton.setOnClickListener {
        viewModel.initAccountAuthentication()
      }

      registerButton.setOnClickListener {
        viewModel.initAccountAuthentication(redirectNewUser = true)
      }
    }
  }

  private fun showVersionOnDoubleClick() {
    val currentTime = System.currentTimeMillis()
    // lastClickTime starts at 0, so the first tap gives a large difference and no toast.
    if (currentTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
      val message = getString(
        R.string.version,
        BuildConfig.VERSION_NAME,
        BuildConfig.VERSION_CODE
      )
      showToast(message)
    }
    // Updated on every tap, so each further quick tap shows the toast again.
    lastClickTime = currentTime
  }

  private fun registerObservers() {
    viewModel.loadingLiveData.observe(this) {
      if (it) showLoadingDialog() else dismissLoadingDialog()
    }

    viewModel.messageLiveData.observe(this) {
      showToast(getString(it))
    }

    viewModel.authLiveData.observe(this) {
      // The result of this launch returns through openLoginCustomTab's callback to
      // handleLoginResult.
      openLoginCustomTab.launch(it)
    }

    viewModel.loginLiveData.observe(this) {
      when {
        // Migration takes precedence over onboarding when both flags are set.
        it.shouldRunMigration -> startDataMigration()
        it.shouldShowOnboarding -> startOnboardingActivity()
        else -> startDashboardActivity()
      }
    }
  }

  private fun startDataMigration() {
    Intent( this, DataMigrationActivity::class.java).also {
      startNextActivity(it)
    }
  }

  private fun startOnboardingActivity() {
    Intent( this, OnboardingNewsActivity::class.java).also {
      it.putExtra("SHOULD_LOAD_RESOURCES", true)
      startNextActivity(it)
    }
  }

  private fun startDashboardActivity() {
    Intent( this, DashboardActivity::class.java).also {
      it.putExtra("SHOULD_LOAD_RESOURCES", true)
      startNextActivity(it)
    }
  }

  private fun startNextActivity(intent: Intent) {
    startActivity(intent)
    // Finishing removes the welcome screen from the back stack, so Back does not return here after
    // login.
    finish()
  }
}
