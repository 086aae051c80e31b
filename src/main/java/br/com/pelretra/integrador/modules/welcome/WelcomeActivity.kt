/*
 * Welcome screen that routes the login, Google sign-in and create-account buttons to a view model,
 * which drives the loading and error dialogs through LiveData. onCreate wires the buttons, fetches
 * the view model, subscribes to it and then reads intent extras to show forced-logout or
 * expired-login dialogs. The Google sign-in result comes back through onActivityResult and is
 * handed to the view model for token exchange.
 */
package br.com.pelretra.integrador.modules.welcome

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.helpers.SessionHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import kotlinx.android.synthetic.main.activity_welcome.*
import timber.log.Timber

class WelcomeActivity : BaseActivity() {

    var viewModel: WelcomeViewModel? = null

    private var lastClickTime: Long = 0
    /**
     * Maximum gap in milliseconds between two logo taps for them to count as a double tap.
     */
    private val DOUBLE_CLICK_TIME_DELTA = 300

    override var screenName: String? = null
        get() = "Welcome"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // Button handlers read viewModel only when clicked, so wiring them before the view model
        // is fetched is fine.
        setupView()

        setConnectionCheck(false)

        viewModel = ViewModelProviders.of(this)
            .get(WelcomeViewModel::class.java)

        // Must follow the view model lookup; with a null viewModel the safe calls would register
        // no observers.
        registerObservers()
        registerListeners()
        setupDialogs()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the Google sign-in request code is handled; other results fall through.
        when (requestCode) {
            RequestCodes.GOOGLE_SIGN_IN -> {
                try {
                    // Google Sign In was successful
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    // getResult throws ApiException when sign-in did not succeed, which the catch
                    // below only logs.
                    val account = task.getResult(ApiException::class.java)

                    viewModel?.exchangeTokens(account, this)
                } catch (e: ApiException) {
                    // Google Sign In failed
                    Timber.tag("Welcome").e(e, e.localizedMessage)
                }
            }
        }
    }

    private fun registerListeners() {
        imgLogo.setOnClickListener {
            val clickTime = System.currentTimeMillis()

            // Taps at 1000 ms and 1250 ms give 250 < 300, so the toast shows; because
            // lastClickTime updates on every tap, a quick third tap shows it again.
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                Toast.makeText(
                    this,
                    getString(R.string.version, "1.4", 2007291024),
                    Toast.LENGTH_LONG
                )
                    .show()
            }

            lastClickTime = clickTime
        }
    }

    private fun setupView() {
        btnFacebookLogin?.setOnClickListener {
            Toast.makeText(this, "In progress", Toast.LENGTH_SHORT)
                .show()
        }

        btnGoogleLogin?.setOnClickListener { viewModel?.startGoogleSocialLogin(this) }

        btnGoToLogin?.setOnClickListener { viewModel?.startLogin(this) }

        btnCreateAccount?.setOnClickListener { viewModel?.startCreateAccount(this) }
    }

    private fun registerObservers() {
        viewModel?.loadingDialogLiveData?.observe(this, Observer { show ->
            if (show == true) showLoadingDialog() else dismissLoadingDialog()
        })

        viewModel?.errorDialogMessageLiveData?.observe(this, Observer { errorMessage ->
            errorMessage?.let { showErrorDialog(errorMessage) }
        })
    }

    private fun setupDialogs() {
        val anotherLogin = intent.getBooleanExtra("anotherLogin", false)
        if (anotherLogin) {
            // Ends the local session before telling the user another device has logged in.
            SessionHelper.logout()

            showForcedLogoutDialog()
        }

        // Checked independently, so an intent carrying both flags opens both dialogs.
        val loginExpired = intent.getBooleanExtra("loginExpired", false)
        if (loginExpired) {
            showLoginExpiredDialog()
        }
    }

    private fun showForcedLogoutDialog() {
        // Fills the message from the device name and model extras; either may be null if the extra
        // is absent.
        val message = getString(
            R.string.simultaneo_login,
            intent.getStringExtra("mobileName"),
            intent.getStringExtra("mobileModel")
        )

        showMessageDialog(message, getString(R.string.attention))
    }

    private fun showLoginExpiredDialog() {
        val message = getString(R.string.login_expired_dialog)

        showMessageDialog(message, getString(R.string.attention))
    }
}
