/*
 * Shows the early access invitation with three description texts, a join button and a close
 * button. The three texts come from string resources passed through spannedHtml. The join button
 * opens the app's testing page on Google Play through an ACTION_VIEW intent and then finishes this
 * screen. The close button only finishes it.
 */
package br.com.pelretra.guardianrefactor.modules.about.earlyAccess

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityEarlyAccessBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml

class EarlyAccessActivity : BaseActivity() {
    private lateinit var binding: ActivityEarlyAccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEarlyAccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupView()
        setupListeners()
    }

    private fun setupView() {
        setToDrawnUnderSystemBar(binding.root)
        binding.earlyAccessItemOne.text = getString(R.string.tester_description_one).spannedHtml()
        binding.earlyAccessItemTwo.text = getString(R.string.tester_description_two).spannedHtml()
        binding.earlyAccessItemThree.text = getString(R.string.tester_description_three).spannedHtml()
    }

    private fun setupListeners() {
        binding.earlyAccessButton.setOnClickListener { startTesterUrl() }
        binding.closeButton.setOnClickListener { finish() }
    }

    private fun startTesterUrl() {
        startActivity(Intent(Intent.ACTION_VIEW).apply {
            // The address is fixed. Unlike AboutActivity.openUri, no language parameter is added.
            data = Uri.parse("https://play.google.com/apps/testing/br.com.pelretra.guardian")
        })
        // Finishing right after starting the intent means that returning from the testing page
        // skips this screen.
        finish()
    }

}
