/*
 * Shows an edit screen for an alarm central: a MacFragment form is placed in the container, and
 * the AlarmCentral read from the launching intent's extras travels through
 * EditAlarmCentralViewModel's LiveData into that form. onCreate sets up the layout and fragment,
 * then gets the view model, subscribes, and only then loads the extras.
 */
package br.com.pelretra.integrador.modules.editAlarmCentral

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addmanually.mac.MacFragment
import br.com.pelretra.integrador.modules.base.BaseActivity

class EditAlarmCentralActivity: BaseActivity() {

    /**
     * A fresh form is built for each activity instance, and the replace in setupView swaps out
     * whatever fragment the container already held.
     */
    private var formFragment = MacFragment()

    var viewModel: EditAlarmCentralViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_device)

        setupView()

        viewModel = ViewModelProviders.of(this).get(EditAlarmCentralViewModel::class.java)
        registerObservers()

        // The view model outlives recreation, but this runs on every onCreate, so the value is
        // reloaded from the intent each time.
        viewModel?.initWithExtras(intent.extras)
    }

    private fun setupView() {
        this.title = getString(R.string.edit_device)
        supportFragmentManager.beginTransaction().replace(R.id.containerLayout, formFragment).commit()
        showCloseButton()
    }

    private fun registerObservers() {
        viewModel?.alarmCentralLiveData?.observe(this, object: Observer<AlarmCentral?> {
            override fun onChanged(central: AlarmCentral?) {
                // A null value, from absent extras or a missing entry, leaves the form unchanged.
                central?.let {
                    formFragment.updateAlarmCentral(it)
                }
            }
        })
    }
}
