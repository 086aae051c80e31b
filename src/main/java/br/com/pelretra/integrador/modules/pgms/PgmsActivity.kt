/*
 * Lists the PGMs of the alarm central passed in the "alarmCentral" intent extra and sends user
 * actions to PgmsViewModel. The view model's LiveData drives the list contents, the loading
 * dialog, the message dialogs, the options popup and the rename dialog. onCreate builds the view
 * model and calls initWithExtras before setupView and registerObservers. Switch toggles and long
 * clicks arrive from the adapter through PgmListener and go straight to the view model. A
 * confirmed rename goes back through renamePgm, and its result comes back as observed events.
 */
package br.com.pelretra.integrador.modules.pgms

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.PgmsAdapter
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.helpers.PopupWindowHelper
import br.com.pelretra.integrador.utils.listeneres.PgmListener
import br.com.pelretra.integrador.utils.providers.ResourceProvider

import com.afollestad.materialdialogs.MaterialDialog

class PgmsActivity : BaseActivity(), PgmListener {

    var viewModel: PgmsViewModel? = null
    /**
     * Built once with this activity as its PgmListener; later lists replace its items through the
     * pgmsLiveData observer.
     */
    private var adapter = PgmsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pgms)

        // ViewModelProviders returns the same instance after the activity is recreated, so
        // initWithExtras may run on an existing view model, which sets up the alarm central only
        // once.
        viewModel = ViewModelProviders.of(this).get(PgmsViewModel::class.java)

        val extras = intent.extras
        // A missing extra gives null; the view model then reports it through messageLiveData.
        val selectedAlarmCentral: AlarmCentral? = extras?.getParcelable("alarmCentral")

        viewModel?.initWithExtras(ResourceProvider(applicationContext), selectedAlarmCentral)

        setupView(selectedAlarmCentral)

        registerObservers()
    }

    private fun setupView(alarmCentral: AlarmCentral?) {
        title = getString(R.string.controls_with_alarm, alarmCentral?.description)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        showBackButton()

        findViewById<RecyclerView>(R.id.pgmsRecyclerView).adapter = adapter
    }

    private fun registerObservers() {
        viewModel?.messageLiveData?.observe(this, Observer {
            it?.let { data ->
                showMessageDialog(data)
            }
        })

        viewModel?.pgmsLiveData?.observe(this, Observer {
            it?.let { data ->
                adapter.items = data
            }
        })

        // Null is treated like false, so anything but true dismisses the loading dialog.
        viewModel?.showLoadingLiveData?.observe(this, Observer {
            if (it == true) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })

        viewModel?.showPgmOptionsMenuLiveData?.observe(this, Observer {
            it?.let { pgm ->
                showPgmOptionsMenu(pgm)
            }
        })

        viewModel?.showRenamePgmDialogLiveData?.observe(this, Observer {
            it?.let { pgm ->
                showRenamePgmDialog(pgm)
            }
        })

        // The success dialog opens for any emitted value, since the payload is not checked.
        viewModel?.showEditionSuccessLiveData?.observe(this, Observer {
            DialogHelper.createOkDialog(this, R.string.success_exclamation, R.string.edit_device_success).show()
        })
    }

    private fun showPgmOptionsMenu(pgm: Pgm) {
        // The PGM's row is looked up by its order in the list
        val anchor: View? = findViewById<RecyclerView>(R.id.pgmsRecyclerView).getChildAt(pgm.order.toInt())
        anchor?.let {
            val optionsMenu = PopupWindow(this)
            val content = layoutInflater.inflate(R.layout.view_pgm_popup_window, null)
            // The whole popup content acts as one click target, and a click leads to the rename
            // request.
            content.setOnClickListener {
                viewModel?.renamePgmClicked(pgm)
                optionsMenu.dismiss()
            }
            optionsMenu.contentView = content
            PopupWindowHelper.showAnchoredPopupWindowMenu(this, optionsMenu, anchor, 24)
        }
    }

    private fun showRenamePgmDialog(pgm: Pgm) {
        // The field is pre-filled with the current friendly name, or left empty when there is
        // none.
        DialogHelper.createEditDialog(
            this,
            R.string.rename_pgm,
            getString(R.string.pgm_friendly_name_example),
            pgm.friendlyName ?: "",
            R.string.save,
            R.string.cancel,
            MaterialDialog.InputCallback { _, input -> viewModel?.renamePgm(pgm, input.toString()) }
        ).inputRangeRes(0, 15, R.color.lipstick).show()
    }

    /**
     * Switch changes are passed on unchanged; the base view model decides how the PGM status is
     * updated.
     */
    override fun onPgmCheckedChanged(pgm: Pgm, isChecked: Boolean) {
        viewModel?.pgmCheckedChanged(pgm, isChecked)
    }

    override fun onPgmLongClicked(pgm: Pgm) {
        viewModel?.pgmLongClicked(pgm)
    }

}
