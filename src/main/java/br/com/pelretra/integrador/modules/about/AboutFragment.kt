/*
 * Shows the about screen by inflating its layout, wiring three buttons that pass the host activity
 * to AboutViewModel so it can open external pages, and filling in a version label. The view model
 * is fetched after the listeners are set. This works because each listener reads viewModel only
 * when it is clicked.
 */
package br.com.pelretra.integrador.modules.about

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseFragment

class AboutFragment : BaseFragment() {

    /**
     * The custom getter ignores the backing field, so reads always return the fixed title whatever
     * is assigned.
     */
    override var screenName: String? = null
        get() = "Sobre"

    var viewModel: AboutViewModel? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_about, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setupView()
        viewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)
    }

    private fun setupView() {

        activity?.setTitle(R.string.about)
        requireView().findViewById<Button>(R.id.manualAndFaqButton).setOnClickListener {

            viewModel?.openManual(activity)
        }
        requireView().findViewById<Button>(R.id.termsAndConditionsButton).setOnClickListener {

            viewModel?.openTerms(activity)
        }
        requireView().findViewById<Button>(R.id.privacyPolicyButton).setOnClickListener {

            viewModel?.openPrivacy(activity)
        }
        val versionTextView = requireView().findViewById<TextView>(R.id.versionTextView)
        // Formats the version string resource with a fixed name and a fixed number.
        val text = getString(R.string.version, "1.4", 2007291024)
        versionTextView.text = text
    }
}
