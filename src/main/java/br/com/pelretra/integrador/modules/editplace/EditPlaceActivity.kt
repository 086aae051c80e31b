/*
 * Shows a form for editing a place's name and category, and forwards each user edit to
 * EditPlaceViewModel, which holds the values and performs the save. onCreate must seed the view
 * model from the intent extras before wiring views and observers, so that the first observed name
 * and category fill the form. Filling the form fires the text and spinner listeners. These feed
 * the values back into the view model, which refreshes the save button and the category image. A
 * save-complete event closes the screen.
 */
package br.com.pelretra.integrador.modules.editplace

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.hideKeyboard
import br.com.pelretra.integrador.utils.adapters.NoPaddingSpinnerAdapter
import br.com.pelretra.integrador.utils.enums.PlaceType

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_edit_place.*

class EditPlaceActivity : BaseActivity() {

    // Holds the text-change subscription so onDestroy can dispose it.
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    var viewModel: EditPlaceViewModel? = null

    override var screenName: String? = null
        get() = "Editar Local"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_place)

        viewModel = ViewModelProviders.of(this).get(EditPlaceViewModel::class.java)

        viewModel?.initWithExtras(this.intent.extras)
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        setTitle(R.string.edit_place)

        showCloseButton()

        val adapter = NoPaddingSpinnerAdapter(this)
        adapter.items = resources.getStringArray(R.array.place_categories).toList()
        categorySpinner.adapter = adapter
        categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                view?.findViewById<TextView>(R.id.spinnerTextView)?.setPadding(0, 0, 0, 0)
                // The observer below selects the spinner by PlaceType ordinal, so the
                // place_categories array order has to line up with PlaceType for this round trip
                // to agree.
                viewModel?.placeSelected(PlaceType.fromPosition(position))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        saveButton.setOnClickListener {
            viewModel?.onSaveButtonClicked()
        }

        // RxBinding emits the current text on subscribe, so the save button state is computed once
        // even before any typing.
        compositeDisposable.add(RxTextView.textChanges(localNameEditText)
                .subscribe { sequence ->
                    viewModel?.onNameChanged(sequence.toString())
                })

        localNameEditText.setOnEditorActionListener { _, _, _ ->
            hideKeyboard()
            // Returning true marks the editor action as handled.
            true
        }
    }

    private fun registerObservers() {
        viewModel?.addEnabledLiveData?.observe(this, Observer {
            // A null value counts as disabled.
            saveButton.isEnabled = true == it
        })

        viewModel?.placeImageResourceLiveData?.observe(this, Observer {
            placeCategoryImageView.setImageResource(it ?: 0)
        })

        viewModel?.placeNameLiveData?.observe(this, Observer {
            // setText fires the textChanges subscription above, so the view model's name and the
            // save button follow this value.
            localNameEditText.setText(it, TextView.BufferType.EDITABLE)
        })

        viewModel?.placeTypeLiveData?.observe(this, Observer {
            if (it != null) {
                // The onItemSelected call that follows updates the view model's type and the
                // category image.
                categorySpinner.setSelection(it.ordinal, false)
            }
        })

        viewModel?.showLoadingDialogLiveData?.observe(this, Observer {
            showLoading(true == it)
        })

        viewModel?.placeSavedLiveData?.observe(this, Observer { finish() })
    }

    private fun showLoading(show: Boolean) {
        if (show) showLoadingDialog() else dismissLoadingDialog()
    }
}
