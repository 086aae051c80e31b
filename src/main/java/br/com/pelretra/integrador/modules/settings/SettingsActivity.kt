/*
 * Runs the settings screen, where the user picks the app language from a spinner and edits an
 * emergency phone number, while SettingsViewModel does the storage and network work. onCreate
 * builds the view and then attaches observers, so setupView reads the stored language before any
 * LiveData is watched. When the view model confirms a new locale, restart posts a sticky
 * LanguageChanged event and recreates the activity. The emergency dialog sends trimmed input to
 * the view model, and loading, error and number updates come back through the observers. Leaving
 * through back or the home arrow posts a SETTINGS_CLOSED MessageEvent first.
 */
package br.com.pelretra.integrador.modules.settings

import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.NoPaddingSpinnerAdapter
import br.com.pelretra.integrador.utils.enums.LanguageType
import br.com.pelretra.integrador.utils.events.LanguageChanged
import br.com.pelretra.integrador.utils.events.MessageEvent
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.activity_settings.*

import org.greenrobot.eventbus.EventBus

class SettingsActivity : BaseActivity() {

    override var screenName: String? = null
        get() = "Configurações"

    private lateinit var viewModel: SettingsViewModel



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        // The view model is scoped to this activity and must exist before setupView, which asks it
        // for the selected spinner position.
        this.viewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        setupView()
        registerObservers()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item never equals the home id, so it falls through to false like any unhandled
        // menu item.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return false
    }

    override fun onBackPressed() {
        // The home arrow also routes here, so both ways of leaving post this event before the
        // activity closes.
        EventBus.getDefault().post(MessageEvent("SETTINGS_CLOSED"))
        super.onBackPressed()
        finish()
    }

    private fun setupView() {
        title = getString(R.string.settings)
        // seleçao de idioma
        val adapter = NoPaddingSpinnerAdapter(this)
        adapter.items = resources.getStringArray(R.array.language_options).toList()
        this.languageSpinnerView.adapter = adapter
        // The view model derives this position from the stored locale, and onItemSelected maps
        // positions back through LanguageType.fromPosition, so the order of language_options must
        // match LanguageType's positions.
        this.languageSpinnerView.setSelection(viewModel.getSelectedLanguage())
        // seleçao de idioma

        this.languageSpinnerView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Ignores the selection event fired when the spinner is first set up
            private var isFirstAccess: Boolean = true
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (!isFirstAccess) {
                    // The view model writes and restarts only when the chosen locale differs from
                    // the stored one, so picking the current language again does nothing.
                    viewModel.setLanguageSelected(LanguageType.fromPosition(position))
                }
                isFirstAccess = false
            }
        }

        this.emergencyNumberCard.setOnClickListener { showEmergencyDialog() }
    }

    private fun registerObservers() {
        // The sticky post lets subscribers registered later still receive LanguageChanged, and
        // refreshActivity then rebuilds this screen under the new setting.
        viewModel.restart.observe(this, Observer {
            EventBus.getDefault().postSticky(LanguageChanged())
            refreshActivity()
        })

        viewModel.showLoadingDialogLiveData.observe(this, Observer { show ->
            if (show == true) {
                this.showLoadingDialog()
            } else {
                this.dismissLoadingDialog()
            }
        })

        viewModel.showEmergencyErrorDialogLiveData.observe(this, Observer {
            this.showErrorDialog(getString(R.string.error_emergency_number))
        })

        viewModel.emergencyNumber.observe(this, Observer {
            // A blank stored number shows the emergency_empty placeholder instead of an empty
            // line.
            if (PreferencesHelper.emergencyNumber.isBlank()) {
                this.emergencyNumberText.text = getString(R.string.emergency_empty)
            } else {
                this.emergencyNumberText.text = it
            }
        })
    }

    private fun refreshActivity() {
        // The screen finishes and then restarts with its own intent, and
        // overridePendingTransition(0, 0) removes the animations so the restart looks like an
        // in-place refresh.
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    private fun showEmergencyDialog() {

        // The dialog is pre-filled with the stored number and opens a phone keyboard; on save the
        // input is trimmed, so " 190 " is sent as "190".
        DialogHelper.createEditDialog(context = this,
                titleResource = R.string.edit_emergency_number,
                hint = getString(R.string.settings_emergency_number),
                value = PreferencesHelper.emergencyNumber,
                positiveButtonResource = R.string.save,
                negativeButtonResource = R.string.cancel,
                inputCallback = object : MaterialDialog.InputCallback {
                    override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                        viewModel.updateEmergencyNumber(input.toString().trim())
                    }


                })
                .inputType(InputType.TYPE_CLASS_PHONE)
                .show()
    }
}
