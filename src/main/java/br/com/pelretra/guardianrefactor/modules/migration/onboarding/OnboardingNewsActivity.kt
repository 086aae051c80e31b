/*
 * Shows a single screen listing every OnboardingNewsEnum entry in declaration order. It records in
 * PreferencesHelper that the screen has been displayed as soon as it is created. The
 * SHOULD_LOAD_RESOURCES extra is read from the launching intent and forwarded unchanged to
 * DashboardActivity. The start button and the system back action share one OnBackPressedCallback.
 * That callback opens the dashboard when this activity is the task root and otherwise simply
 * finishes.
 */
package br.com.pelretra.guardianrefactor.modules.migration.onboarding

import android.content.Intent
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityOnboardingNewsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper

class OnboardingNewsActivity : BaseActivity() {

    private lateinit var binding : ActivityOnboardingNewsBinding
    private lateinit var onboardingNewsAdapter: OnboardingNewsAdapter

    private var shouldLoadResources = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingNewsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Written on creation, before any view is set up, so the screen counts as shown even if
        // the user leaves without tapping the button.
        setAlreadyDisplayedFlag()
        setupLocalValues()
        setupView()
        setupRecyclerView()
    }

    private fun setupLocalValues() {
        // Defaults to false when the launcher did not supply the extra.
        shouldLoadResources = intent.getBooleanExtra("SHOULD_LOAD_RESOURCES", false)
    }

    private fun setupView() {
        setToDrawnUnderSystemBar(binding.root)
        setupLabels()
        setupListeners()
        registerOnBackPressedCallback()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        onboardingNewsAdapter = OnboardingNewsAdapter()
        // Submits all enum entries, so each entry becomes exactly one row, in declaration order.
        onboardingNewsAdapter.submitList(
            OnboardingNewsEnum.entries.toList()
        )

        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = onboardingNewsAdapter
        }
    }

    private fun setAlreadyDisplayedFlag() {
        PreferencesHelper.hasOnboardingAlreadyDisplayed = true
    }

    private fun setupLabels() {
        binding.descriptionText.text = getString(R.string.news_description).spannedHtml()
        binding.startToUseButton.isSelected = true
    }

    private fun setupListeners() {
        binding.startToUseButton.setOnClickListener {
            // Routing the click through the dispatcher makes the button follow the same
            // dashboard-or-finish logic as the system back action.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun registerOnBackPressedCallback() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // As task root, finishing alone would leave the task empty, so the dashboard
                    // is started first. Otherwise the activity that launched this one is still
                    // below it, and finishing returns there.
                    if (isTaskRoot) {
                        startDashboard()
                    } else {
                        finish()
                    }
                }
            }
        )
    }

    private fun startDashboard() {
        val intent = Intent(this, DashboardActivity::class.java).apply {
            putExtra("SHOULD_LOAD_RESOURCES", shouldLoadResources)
        }
        startActivity(intent)
        // Finishing here keeps the onboarding screen from reappearing when the user presses back
        // on the dashboard.
        finish()
    }
}
