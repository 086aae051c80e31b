/*
 * Screen for creating a place that connects a category spinner, a name field and an add button to
 * NewPlaceViewModel and mirrors that ViewModel's LiveData back into the views. Input flows in
 * through placeSelected, onNameChanged and onAddButtonClicked. Button enable state, the category
 * image, the loading dialog, errors and the created signal flow out through observers, and the
 * created signal finishes the activity. The ViewModel is fetched before setupView and
 * registerObservers run, because both reach it through a nullable property. The name-field
 * subscription lives in a CompositeDisposable that onDestroy clears.
 */
package br.com.pelretra.integrador.modules.newplace

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.hideKeyboard
import br.com.pelretra.integrador.utils.adapters.NoPaddingSpinnerAdapter
import br.com.pelretra.integrador.utils.enums.PlaceType

import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

class NewPlaceActivity : BaseActivity() {

    var viewModel: NewPlaceViewModel? = null
    private val compositeDisposable = CompositeDisposable()

    /**
     * The getter always returns this fixed title and ignores the backing field.
     */
    override var screenName: String? = null
        get() = "Criar Local"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_place)
        viewModel = ViewModelProviders.of(this).get(NewPlaceViewModel::class.java)
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun setupView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitle(R.string.new_place)
        showBackButton()

        val adapter = NoPaddingSpinnerAdapter(this)
        adapter.items = resources.getStringArray(R.array.place_categories).toList()
        val categorySpinner = findViewById<AppCompatSpinner>(R.id.categorySpinner)
        categorySpinner.adapter = adapter
        categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                view?.let {
                    // Removes the padding from the selected item's text view each time a selection
                    // is made.
                    it.findViewById<TextView>(R.id.spinnerTextView)?.setPadding(0, 0, 0, 0)
                }
                // The spinner position maps to a PlaceType, so the order of place_categories has
                // to match PlaceType.fromPosition.
                viewModel?.placeSelected(PlaceType.fromPosition(position))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        findViewById<Button>(R.id.addButton).setOnClickListener {
            viewModel?.onAddButtonClicked()
        }

        val localNameEditText = findViewById<TextInputEditText>(R.id.localNameEditText)
        // textChanges emits the current text as soon as it is subscribed, so the ViewModel
        // receives the initial name right away.
        compositeDisposable.add(
            RxTextView.textChanges(localNameEditText).subscribe(
                {
                    viewModel?.onNameChanged(it.toString())
                }
            )
        )

        localNameEditText.setOnEditorActionListener { _: TextView?, _: Int, _: KeyEvent? ->
            hideKeyboard()
            // Returning true consumes the editor action, so the only effect is hiding the
            // keyboard.
            true
        }
    }

    private fun registerObservers() {
        viewModel?.addEnabledLiveData?.observe(this, Observer {
            // A null value is treated as disabled.
            findViewById<Button>(R.id.addButton).isEnabled = it == true
        })

        viewModel?.placeImageResourceLiveData?.observe(this, Observer {
            // A null resource falls back to 0, which clears the image.
            findViewById<ImageView>(R.id.placeCategoryImageView).setImageResource(it ?: 0)
        })

        viewModel?.showLoadingDialogLiveData?.observe(this, Observer {
            showLoading(it == true)
        })

        viewModel?.errorMessageLiveData?.observe(this, Observer {
            showErrorDialog(it)
        })

        // Any emission, whatever its value, closes the screen.
        viewModel?.placeCreatedLiveData?.observe(this, Observer { finish() })

    }

    private fun showLoading(show: Boolean) {
        if (show) {
            showLoadingDialog()
        } else {
            dismissLoadingDialog()
        }
    }
}
