/*
 * Drives a password-reset flow inside a WebView. It loads the login URL from ApiConstants and uses
 * a script to click the forgot-password link. On the reset page it fills the username field with
 * the e-mail passed in the intent. When a URL containing "execution" loads, it hides the page and
 * asks the view model for a success dialog. The view model's loading and success LiveData are
 * observed here, so a loading dialog covers the scripted steps and the success dialog closes the
 * screen.
 */
package br.com.pelretra.integrador.modules.forgotPassword

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.constants.ApiConstants
import org.json.JSONObject

class ForgotPasswordActivity : BaseActivity() {

    /**
     * The getter ignores the backing field, so this always reads the fixed label whatever is
     * assigned.
     */
    override var screenName: String? = null
        get() = "Esqueci a Senha"
    var viewModel: ForgotPasswordViewModel? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        setupView()
        this.viewModel = ViewModelProviders.of(this).get(ForgotPasswordViewModel::class.java)
        registerObservers()

        // A missing intent or extra becomes an empty string, which is still written into the
        // username field later.
        val userEmail = intent?.getStringExtra("email") ?: ""

        viewModel?.showLoading(true)

        findViewById<WebView>(R.id.webView).run {
            // Kept invisible while the script moves past the login page; it is made visible only
            // on the reset-credentials page.
            visibility = View.INVISIBLE
            loadUrl(ApiConstants.KEYCLOAK_URL)
            settings.run {
                javaScriptEnabled = true
            }
            webViewClient = object: WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Exact match on the start URL only; the scripted click on the element with id
                    // kc-forgot-password triggers the next navigation.
                    if (url == ApiConstants.KEYCLOAK_URL) {
                        findViewById<WebView>(R.id.webView).evaluateJavascript("document.getElementById('kc-forgot-password').click()", null)
                    }

                    // Case-insensitive substring check, so any URL containing reset-credentials
                    // closes the loading dialog and receives the e-mail.
                    if (url != null && url.contains("reset-credentials", true)) {
                        viewModel?.showLoading(false)
                        // The e-mail is quoted as a JavaScript string literal so it cannot break out of the script
                        findViewById<WebView>(R.id.webView).evaluateJavascript("document.getElementById('username').value = " + JSONObject.quote(userEmail), null)
                        findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                    }

                    // All three checks run for every finished page, so a URL containing both
                    // substrings is filled first and then hidden.
                    if (url != null && url.contains("execution", true)) {
                        findViewById<WebView>(R.id.webView).visibility = View.GONE
                        viewModel?.showSuccessDialog()
                    }
                }

                // Returning true after loading the URL in this same view keeps every navigation
                // inside the WebView instead of handing it to another app.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    view?.loadUrl(request?.url?.toString())
                    return true
                }
            }
        }
    }

    private fun setupView() {
        showBackButton()
        title = getString(R.string.recover_password)
    }

    private fun registerObservers() {
        viewModel?.showLoadingLiveData?.observe(this, Observer {
            // Null or false both dismiss the loading dialog.
            if (it == true) showLoadingDialog() else dismissLoadingDialog()
        })

        viewModel?.showSuccessDialogLiveData?.observe(this, Observer {
            if (it == true) {
                val message = getString(R.string.forget_password_message)
                // The screen finishes only from the dialog's callback, after the user closes the
                // message.
                showMessageDialog(message, null) {
                    finish()
                }
            }
        })
    }
}
