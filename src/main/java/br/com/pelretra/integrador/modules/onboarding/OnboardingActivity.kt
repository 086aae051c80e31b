/*
 * Shows three onboarding pages in a ViewPager with tab indicators and leaves navigation decisions
 * to OnboardingViewModel. Each page change goes to the view model, which reports whether the last
 * page is showing, and the activity then swaps the Start and Skip buttons. Skip makes the view
 * model request a confirmation dialog. Confirming that dialog, like pressing Start, calls
 * startNextActivity. Only the selected page's fragment is animated.
 */
package br.com.pelretra.integrador.modules.onboarding

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.modules.onboarding.fragments.OnboardingFragment
import br.com.pelretra.integrador.utils.adapters.OnboardingPagerAdapter
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.helpers.DialogHelper

import kotlinx.android.synthetic.main.activity_onboarding.*

class OnboardingActivity : BaseActivity() {

    var viewModel: OnboardingViewModel? = null

    // These instances are kept so page selection can reach them for animation. The count must
    // match numberOfItems (3) in the view model, or the last-page check goes wrong.
    private val fragments = listOf<OnboardingFragment>(
        OnboardingFragment(),
        OnboardingFragment(),
        OnboardingFragment()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)
        // setupView runs before viewModel is assigned, so the listener calls use viewModel?. and
        // do nothing until it exists.
        setupView()

        setConnectionCheck(false)
        viewModel = ViewModelProviders.of(this).get(OnboardingViewModel::class.java)
        viewModel?.initWithExtras(intent.extras)

        registerObservers()
    }

    private fun setupView() {
        // The first page shows without onPageSelected firing, so its animation is requested here
        // instead.
        fragments.first().startAnimationWhenLoaded()
        val adapter = OnboardingPagerAdapter(supportFragmentManager)
        adapter.items = fragments
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                viewModel?.onPageSelected(position)
                // Every page is stopped before the selected one starts, so at most one animates.
                fragments.forEach { it.stopAnimation() }
                fragments[position].startAnimation()
            }
        })

        tabLayout.setupWithViewPager(viewPager)

        btnSkip.setOnClickListener {
            // The skipped flag tells analytics which of the two exits was used.
            AnalyticsHelper.onboardingSkipped(skipped = true)
            viewModel?.skipClicked()
        }

        btnStart.setOnClickListener {
            AnalyticsHelper.onboardingSkipped(skipped = false)
            viewModel?.startNextActivity(this)
        }
    }

    private fun registerObservers() {
        viewModel?.apply {
            // The view model starts this at false, so Skip shows and Start is hidden at first.
            // Selecting position 2 makes it true and swaps them.
            isLastItem.observe(this@OnboardingActivity, Observer { isLastItem ->
                isLastItem?.let {
                    btnStart.visibility = if (it) View.VISIBLE else View.GONE
                    btnSkip.visibility = if (it) View.GONE else View.VISIBLE
                }
            })

            // The emitted value is ignored, so any emission opens the dialog.
            showSkipConfirmationDialogLiveData.observe(this@OnboardingActivity, Observer {
                showSkipConfirmationDialog()
            })
        }
    }

    private fun showSkipConfirmationDialog() {
        DialogHelper.createCancelDialog(this, R.string.empty,
            R.string.onboarging_skip_confirmation, R.string.onboarding_skip) {
            // Confirming leads to the same destination as the Start button.
            viewModel?.startNextActivity(this)
        }.show()
    }
}
