/*
 * Shows the sectors of the device whose MAC address arrives in the MAC_ADDRESS extra, and opens
 * the detail screen for a tapped row. onCreate inflates the layout and builds the adapter. It then
 * attaches the adapter to the RecyclerView, creates the view model and subscribes to its loading,
 * error and list LiveData. Each emitted list goes to submitList, and onStart and onStop are
 * forwarded to the view model. Without the extra no view model is made, so nothing is observed and
 * the list stays empty.
 */
package br.com.pelretra.guardianrefactor.modules.sectors

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivitySectorsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.sectorDetails.SectorDetailsActivity
import br.com.pelretra.guardianrefactor.utils.extensions.showToast

class SectorsActivity : BaseActivity() {

    private lateinit var binding: ActivitySectorsBinding
    private lateinit var sectorsListAdapter: SectorsListAdapter
    /**
     * Null when the launching intent has no MAC_ADDRESS extra.
     */
    private var macAddress: String? = null
    private var viewModel: SectorsViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySectorsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        macAddress = intent.getStringExtra("MAC_ADDRESS")
        // Built before setupView, which attaches it to the RecyclerView.
        sectorsListAdapter = SectorsListAdapter(::onSectorClicked)

        setupView()
        setupViewModel()
        registerObservers()
    }

    override fun onStart() {
        viewModel?.onStart()
        super.onStart()
    }

    override fun onStop() {
        viewModel?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Detaching the adapter drops the RecyclerView's hold on it.
        binding.sectorsList.adapter = null
        super.onDestroy()
    }

    private fun setupView() {
        setupToolbar()
        setupRecyclerView()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.sectors)
        setBackButton()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        binding.sectorsList.apply {
            layoutManager = linearLayoutManager
            setHasFixedSize(true)
            adapter = sectorsListAdapter
        }
    }

    private fun setupViewModel() {
        macAddress?.let {
            // ViewModelProvider keeps this instance across configuration changes, and the factory
            // supplies the MAC address.
            viewModel = ViewModelProvider(
                this,
                SectorsViewModelFactory(it)
            ).get(SectorsViewModel::class.java)
        }
    }

    private fun registerObservers() {
        viewModel?.loadingLiveData?.observe(this) { isLoading ->
            if (isLoading) showLoadingDialog() else dismissLoadingDialog()
        }

        viewModel?.errorMessageLiveData?.observe(this) {
            // The emitted value is a string resource id.
            showToast(getString(it))
        }

        viewModel?.sectorsListLiveData?.observe(this) {
            sectorsListAdapter.submitList(it)
        }
    }

    /**
     * Receives sector.index from the tapped row, not its adapter position.
     */
    private fun onSectorClicked(sectorPosition: Int) {
        Intent(this, SectorDetailsActivity::class.java).apply {
            putExtra("MAC_ADDRESS", macAddress)
            putExtra("SECTOR_POSITION", sectorPosition)
            startActivity(this)
        }
    }

}
