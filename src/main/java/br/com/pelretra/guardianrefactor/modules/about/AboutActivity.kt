/*
 * Shows the About screen as a toolbar with a back button over a list of every AboutOption, and
 * acts as the list's listener. onCreate must inflate the binding before setupView runs, because
 * every setup step reads it. A tap reaches onOptionSelected, which does one of two things. For
 * terms or privacy it fires an ACTION_VIEW intent with the account locale added as a query
 * parameter. For licenses or early access it starts that screen.
 */
package br.com.pelretra.guardianrefactor.modules.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityAboutBinding
import br.com.pelretra.guardianrefactor.modules.about.earlyAccess.EarlyAccessActivity
import br.com.pelretra.guardianrefactor.modules.about.licenses.LicensesActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper

class AboutActivity: BaseActivity(),
    AboutOptionListener {
    private lateinit var binding: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupView()
    }

    override fun onDestroy() {
        // Detaching the adapter before destruction drops the adapter's hold on this activity,
        // which is its listener.
        binding.aboutRecyclerView.adapter = null
        super.onDestroy()
    }

    private fun setupView() {
        setupToolbar()
        setupRecyclerView()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.about)
        setBackButton()
    }

    private fun setupRecyclerView() {
        binding.aboutRecyclerView.adapter = AboutOptionAdapter(this)
    }

    private fun openUri(baseUriString: String) {
        val lang = LanguageHelper.getPelretraAccountLocale()

        // appendQueryParameter adds to any existing query. The terms URL becomes
        // "...Termo?sp=App%20Guardian&lang=<locale>", and the privacy URL gains "?lang=<locale>".
        val uri: Uri = Uri.parse(baseUriString)
            .buildUpon()
            .appendQueryParameter("lang", lang)
            .build()

        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    private fun openLicensesActivity() {
        startActivity(Intent(this, LicensesActivity::class.java))
    }

    private fun openEarlyAccessActivity() {
        startActivity(Intent(this, EarlyAccessActivity::class.java))
    }

    override fun onOptionSelected(option: AboutOption) {
        when (option) {
            AboutOption.TERMS_OF_USE -> openUri(BASE_TERMS_OF_USE_PATH)
            AboutOption.PRIVACY_POLICY -> openUri(BASE_PRIVACY_POLICY_PATH)
            AboutOption.OPEN_SOURCE_LICENSES -> openLicensesActivity()
            // APP_VERSION lands here when tapped, and nothing happens.
            AboutOption.EARLY_ACCESS -> openEarlyAccessActivity()
            else -> {}
        }
    }

    companion object {
        /**
         * These are base addresses only; openUri appends the lang parameter each time one is
         * opened.
         */
        private const val BASE_PRIVACY_POLICY_PATH = "https://terms.vendor.example/doc/public/Politica"
        private const val BASE_TERMS_OF_USE_PATH = "https://terms.vendor.example/doc/public/Termo?sp=App%20Guardian"
    }
}
