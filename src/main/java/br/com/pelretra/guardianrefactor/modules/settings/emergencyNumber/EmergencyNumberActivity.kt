/*
 * Screen for viewing and changing the emergency number. onCreate inflates the binding, gets the
 * ViewModel, fills the text field with the stored number and starts observing the loading and
 * message LiveData. The save button is a menu action view, wired up only when the options menu is
 * created. It passes the field's trimmed text to the ViewModel, which shows its progress through
 * the observers as a loading dialog and toasts.
 */
package br.com.pelretra.guardianrefactor.modules.settings.emergencyNumber

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityEmergencyNumberBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.extensions.showToast

import com.google.android.material.button.MaterialButton

class EmergencyNumberActivity : BaseActivity() {

    private lateinit var viewModel: EmergencyNumberViewModel
    private lateinit var binding: ActivityEmergencyNumberBinding

    private var saveButton: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEmergencyNumberBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // The ViewModel is scoped to this activity, so it outlives configuration changes and a
        // pending save keeps running.
        viewModel = ViewModelProvider(this).get(EmergencyNumberViewModel::class.java)

        setupView()
        registerObservers()
    }

    private fun registerObservers() {
        // True shows the loading dialog and false dismisses it. Only the ViewModel sets this
        // value, turning it on for a save and off when the save ends.
        viewModel.loadingLiveData.observe(this) {
            it.let {
                if (it) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            }
        }

        viewModel.messageLiveData.observe(this) {
            // Each value is a string resource ID, for example R.string.success, and is resolved
            // here before it is shown.
            showToast(getString(it))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        setupSaveButton(menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupView() {
        setupToolbar()
        setupTextInput()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.settings)

        setCloseButton()
    }

    private fun setupSaveButton(menu: Menu) {
        val actionView = menu.findItem(R.id.save).actionView

        // If the action view is not a MaterialButton, saveButton stays null, no listener is
        // attached and tapping save does nothing.
        saveButton = if (actionView is MaterialButton) actionView else null
        saveButton?.setOnClickListener {
            val emergencyNumber = binding.emergencyNumberEditText.text?.trim().toString()

            viewModel.updateEmergencyNumber(emergencyNumber)
        }
    }

    private fun setupTextInput() {
        // Shows an empty field when no settings or no number are stored.
        binding.emergencyNumberEditText.setText(viewModel.getEmergencyNumber())
    }
}
