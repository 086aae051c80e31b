/*
 * Screen where the user creates their first place by typing a name and picking a category, with
 * all decisions made by FirstPlaceViewModel. setupView wires the toolbar, spinner, start button
 * and a text-change stream that forward input to the view model. registerObservers then mirrors
 * the view model's LiveData onto the start button's enabled state and the loading dialog. The Up
 * button does not navigate back; it asks to confirm logout instead.
 */
package br.com.pelretra.integrador.modules.firstPlace

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.NoPaddingSpinnerAdapter
import br.com.pelretra.integrador.utils.custom_views.PelretraDialog
import br.com.pelretra.integrador.utils.enums.PlaceType

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_first_place.*

class FirstPlaceActivity : BaseActivity() {

    // Assigned only after setupView runs, so the listeners wired there reach it through safe
    // calls.
    var viewModel: FirstPlaceViewModel? = null
    // The getter always returns this fixed title, whatever value is assigned.
    override var screenName: String? = null
        get() = "Criar Primeiro Local"
    // Holds the name text-change subscription so onDestroy can stop it.
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_place)

        setupView()

        viewModel = ViewModelProviders.of(this).get(FirstPlaceViewModel::class.java)

        registerObservers()
    }



    override fun onDestroy() {
        // Stops forwarding text changes before the activity goes away.
        compositeDisposable.clear()
        super.onDestroy()
    }

    // Up acts as a logout prompt; returning false means no up navigation happens here.
    override fun onSupportNavigateUp(): Boolean {
        // Closes any dialog already shown so prompts do not stack.
        dialog?.dismiss()

        val msg = getString(R.string.logout_message)
        val title = getString(R.string.logout)
        val positiveText = getString(R.string.logout)
        val negativeText = getString(R.string.cancel)

        // The lambda starts logout through the view model, which then opens the welcome screen.
        dialog = PelretraDialog.showNegativeDecisionDialog(msg, title, positiveText, negativeText, this, {
            viewModel?.onLogoutConfirmed(this)
        })

        return false
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        showBackButton()
        hideActionBarTitle()

        // Setup Spinner
        val adapter = NoPaddingSpinnerAdapter(this)
        // The array's order must match PlaceType.fromPosition, because selection is mapped by
        // index.
        adapter.items = resources.getStringArray(R.array.place_categories).toList()
        categorySpinner.adapter = adapter

        categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) { }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Remove the padding of the selected item's text
                view?.findViewById<TextView>(R.id.spinnerTextView)?.setPadding(0, 0, 0, 0)
                // Turns the spinner index into a PlaceType, for example index 0 into
                // fromPosition(0).
                viewModel?.placeSelected(PlaceType.fromPosition(position))
            }
        }

        // Start Button
        startButton.setOnClickListener {
            // The view model ignores the click unless start is enabled.
            viewModel?.onStartButtonClicked(this)
        }

        // Name Edit
        compositeDisposable.add(
            RxTextView.textChanges(localNameEditText)
                .subscribe { name ->
                    viewModel?.onNameChanged(name.toString())
                }
        )
    }

    private fun registerObservers() {
        viewModel?.startEnabledLiveData?.observe(this, Observer {
            // A null value counts as disabled.
            startButton.isEnabled = it ?: false
        })

        viewModel?.showLoadingDialogLiveData?.observe(this, Observer {
            // A null value hides the loading dialog.
            showLoading(it ?: false)
        })
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            showLoadingDialog()
        } else {
            dismissLoadingDialog()
        }
    }
}
