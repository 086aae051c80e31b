/*
 * Hosts the profile editing form: it inflates the layout, wires the name field and save button to
 * EditProfileViewModel, and renders the view model's LiveData (user fields, save enablement,
 * loading and error dialogs). Name edits flow in through an RxBinding stream held in
 * compositeDisposable, which onDestroy clears, and chosen dates flow back through onDateSet.
 * setupView runs before the view model is obtained, so callbacks fired during setup reach no view
 * model.
 */
package br.com.pelretra.integrador.modules.editprofile

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.NoPaddingSpinnerAdapter
import br.com.pelretra.integrador.utils.extensions.showError

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    // Holds the name-field subscription so it can be dropped in onDestroy.
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var datePickerDialog: DatePickerDialog? = null

    // The stored value is ignored; this screen always reports a fixed name.
    override var screenName: String? = null
        get() = "Editar Perfil"

    var viewModel: EditProfileViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_profile)
        // textChanges emits the current text as soon as it is subscribed, and viewModel is still
        // null at that point, so that first emission only updates the field's error state.
        setupView()
        viewModel = ViewModelProviders.of(this).get(EditProfileViewModel::class.java)
        registerObservers()
    }

    // Cleared before super so no further text events reach the view model during teardown.
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun setupView() {
        title = getString(R.string.edit_profile)

        saveButton?.setOnClickListener { v ->
            viewModel?.onSaveClicked(this)
        }

        val spinnerAdapter = NoPaddingSpinnerAdapter(this)
        spinnerAdapter.items = resources.getStringArray(R.array.profile_genders).toList()

        compositeDisposable.add(RxTextView.textChanges(nameEditText)
                .map { it.toString() }
                .subscribe(
                        { viewModel?.onNameChanged(it.toString())
                            // Empty text shows no error; for example "Jo" (length 2) shows the
                            // length error, while "Joe" clears it.
                            if (it.isNotEmpty() && it.length < 3) {
                                editNameLayout.showError(getString(R.string.error_register_name_length))
                            } else {
                                editNameLayout.showError(null)
                            }},
                        { editNameLayout.showError(null) }
                )
        )
    }

    private fun registerObservers() {

        // A null value counts as disabled.
        viewModel?.saveEnabledLiveData?.observe(this, Observer { saveButton.isEnabled = it == true })
        viewModel?.userLiveData?.observe(this, Observer {
            it?.let {
                // Setting the text fires the textChanges stream, which pushes the loaded name back
                // into the view model and recomputes save enablement.
                nameEditText.setText(it.name)
                emailTextView.setText(it.email)
            }
        })

        viewModel?.showLoadingDialogLiveData?.observe(this, Observer { show ->
            if (show == true) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
        viewModel?.errorDialogMessageLiveData?.observe(this, Observer { message -> showErrorDialog(message) })
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        datePickerDialog = DatePickerDialog(this, this, year, month, day)
        datePickerDialog?.show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val chosenDate = Calendar.getInstance()
        // DatePicker months are zero-based like Calendar's, so they pass through unchanged; hour
        // and minute keep the current time of day.
        chosenDate.set(year, month, dayOfMonth)
        viewModel?.onDateSelected(chosenDate.time)
    }
}
