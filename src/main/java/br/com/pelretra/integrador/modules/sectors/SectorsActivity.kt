/*
 * Shows the sectors of an alarm central passed in the intent extras, with SectorsViewModel doing
 * the loading and editing. onCreate builds the view, gets the ViewModel, registers its observers
 * and then hands it the extras. Sector lists, the loading flag and error messages come back
 * through LiveData into the adapter and the loading and error dialogs. A tap opens sector details
 * and a long press starts a rename, and both are passed to the ViewModel.
 */
package br.com.pelretra.integrador.modules.sectors

import android.content.Intent
import android.os.Bundle
import android.view.Menu

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.SectorsAdapter
import br.com.pelretra.integrador.utils.listeneres.SectorClickListener
import br.com.pelretra.integrador.utils.providers.ResourceProvider

import kotlinx.android.synthetic.main.activity_sectors.*

/**
 * Tela responsável pela exibição da lista de setores de uma central.
 */
class SectorsActivity : BaseActivity(), SectorClickListener {

    private val adapter = SectorsAdapter(this)

    var viewModel: SectorsViewModel? = null
    override var screenName: String? = null
        get() = "Lista de Setores"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sectors)

        setupView()
        viewModel = ViewModelProviders.of(this).get(SectorsViewModel::class.java)
        registerObservers()

        viewModel?.setupWithExtras(intent.extras, ResourceProvider(applicationContext))
    }

    override fun onResume() {
        super.onResume()
        // Device links are fetched on every resume, so coming back from sector details reloads
        // camera assignments.
        viewModel?.loadDeviceLinks()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        viewModel?.onNewIntent()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.dispose()
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        setTitle(R.string.sectors)
        showBackButton()
        sectorsRecyclerView.adapter = adapter
    }

    private fun registerObservers() {
        viewModel?.sectorsLiveData?.observe(this, Observer {
          // A null list is ignored, so the adapter keeps the items it already has.
          if(it != null) adapter.items = it
        })

        viewModel?.showLoadingLiveData?.observe(this, Observer {
            // A null flag counts as false, which dismisses the loading dialog.
            showLoading(it ?: false)
        })

        viewModel?.errorLiveData?.observe(this, Observer {
            showErrorDialog(it)
        })
    }

    private fun showLoading(show: Boolean) {
        if (show)
            showLoadingDialog(true)
        else
            dismissLoadingDialog()
    }

    override fun onSectorClicked(sector: Sector) {
        viewModel?.startSectorDetails(sector, this)
    }

    override fun onSectorLongClicked(sector: Sector) {
        // The adapter is passed along so the ViewModel can redraw the list once the new name is
        // saved.
        viewModel?.renameSector(sector, this, adapter)
    }

}
