/*
 * Shows devices found by an automatic search and passes every user action to
 * FoundDevicesViewModel, which runs the search. Observers are registered before the intent extras
 * are handed over and the view model's onCreate starts it, so early results reach the adapter.
 * LiveData updates the adapter's data source, error dialogs and the swipe-refresh spinner. Clicks
 * on video devices, alarm centrals, the add-manually entry and pull-to-refresh go back with this
 * activity as context. The search is stopped in onStop.
 */
package br.com.pelretra.integrador.modules.founddevices

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.FoundDevicesRecyclerAdapter
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.listeneres.FoundDevicesListener
import br.com.pelretra.integrador.utils.pokos.FoundDevicesDataSource

class FoundDevicesActivity : BaseActivity(), FoundDevicesListener {

    override var screenName: String? = null
        get() = "Busca Automática"
    var viewModel: FoundDevicesViewModel? = null
    /**
     * Built when the activity is constructed; it receives this activity twice and a listener that
     * routes the add-manually click.
     */
    val adapter = FoundDevicesRecyclerAdapter(this, this, View.OnClickListener {
        onAddManuallyClicked()
    })
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_found_devices)
        setupView()
        // The local non-null reference is used for the calls below, and the field copy serves
        // later callbacks.
        val viewModel = ViewModelProviders.of(this).get(FoundDevicesViewModel::class.java)
        this.viewModel = viewModel
        registerObservers()
        // Extras may be null when the intent carries none.
        viewModel.setupWithExtras(intent.extras)
        viewModel.onCreate(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this result code is forwarded, whatever the requestCode; other results are ignored.
        if (resultCode == ResultCodes.DEVICE_REGISTERED_SUCCESFULLY) {
            viewModel?.activityResultReceived(this, data?.extras)
        }
    }

    override fun onStop() {
        // Stopped before super.onStop so the search ends while the screen is still being torn
        // down.
        viewModel?.stopSearching()
        super.onStop()
    }

    private fun setupView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        setTitle(R.string.found_devices)
        showBackButton()
        findViewById<RecyclerView>(R.id.foundDevicesRecyclerView).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            viewModel?.onPullToRefreshTriggered(this)
        }
    }

    private fun registerObservers() {
        viewModel?.devicesFoundLiveData?.observe(this, Observer {
            // A null list becomes an empty one, and each emission replaces the adapter's whole
            // data source.
            adapter.dataSource = FoundDevicesDataSource(it ?: listOf())
        })

        viewModel?.errorMessage?.observe(this, Observer {
            showErrorDialog(it)
        })

        viewModel?.searchingDevices?.observe(this, Observer {
            // Null counts as not searching, so the spinner stops.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = it == true
        })
    }
    
    override fun onVideoDeviceClicked(videoDevice: VideoDevice) {
        viewModel?.onVideoDeviceSelected(videoDevice, this)
    }

    override fun onAlarmCentralClicked(alarmCentral: AlarmCentral) {
        viewModel?.onAlarmCentralSelected(alarmCentral, this)
    }

    /**
     * Called from the adapter's click listener created at field initialisation.
     */
    private fun onAddManuallyClicked() {
        viewModel?.onAddManuallyClicked(this)
    }
    
}
