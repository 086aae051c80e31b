package br.com.pelretra.guardianrefactor.modules.help.telephones

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityTelephonesListBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.enums.SupportTelephone
import br.com.pelretra.guardianrefactor.utils.enums.SupportTelephone.Companion.getDDD

class TelephonesListActivity : BaseActivity(), TelephoneListener {
    private lateinit var binding: ActivityTelephonesListBinding
    private lateinit var telephoneListViewModel: TelephoneListViewModel
    private lateinit var telephoneList: List<SupportTelephone>

    private lateinit var telephonesAdapter: TelephonesListAdapter

    /**
     * Registered as a property so it exists before the activity starts, as the result API
     * requires. The callback is empty because the outcome is picked up in onResume, which runs
     * again once the permission dialog closes.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup viewBinding
        binding = ActivityTelephonesListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        telephoneListViewModel = ViewModelProvider(this)[TelephoneListViewModel::class.java]

        setupView()
        askPermissions()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so it sees permissions granted moments earlier. It can also show
        // the country dialog again on each return.
        verifySIMCardNumber()
        binding.rvTelephones.visibility = View.VISIBLE
    }

    private fun setupView() {
        setupToolbar()
        setupSorter()
        setupSearchBar()
        setupRecyclerView()
    }

    /**
     * Sets the listener for the chips
     * @see sortPhones function to see the sorting logic
     */
    private fun setupSorter() {
        // Set checked state change listener
        binding.chipGroup.setOnCheckedChangeListener { _, _ ->
            sortPhones()
        }
    }

    /**
     * Sort the items of the recyclerView according to the checked sorting chip.
     */
    private fun sortPhones() {
        when (binding.chipGroup.checkedChipId) {
            binding.chipDDDSorter.id -> {
                sortItemsBy { supportTelephones -> supportTelephones.phone }
            }
            binding.chipCitySorter.id -> {
                sortItemsBy { supportTelephones -> supportTelephones.city }
            }
            binding.chipStateSorter.id -> {
                sortItemsBy { supportTelephones -> supportTelephones.stateAcronym }
            }
        }
        // The whole list object is replaced, so the full data set is refreshed. If no chip is
        // checked, the order is left as it is.
        telephonesAdapter.notifyDataSetChanged()
    }

    // Helper for sorting the items of the recyclerview.
    // | Highlighted items go first
    // | Then by the assistance text
    // | Then by the sorting parameter
    private fun <T : Comparable<T>> sortItemsBy(propertySelector: (SupportTelephone) -> T?) {
        // The sort is stable. Highlighted items come first because true sorts above false when
        // descending. A null selected property sorts before non-null values.
        telephonesAdapter.items = telephonesAdapter.items.sortedWith(
            compareByDescending<SupportTelephone> { it.highlight }
                .thenBy { it.assistanceText }
                .thenBy { propertySelector(it) }
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)

        title = getString(R.string.telephone)
        setBackButton()
    }

    /**
     * This function sets the searchBar listener.
     * The search itself is done by the ViewModel.
     */
    private fun setupSearchBar() {
        binding.customSearchBar.fillSearchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(query: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(query: Editable) {}
            override fun onTextChanged(query: CharSequence, start: Int, before: Int, count: Int) {
                // Filters the full telephoneList, not the current items, so deleting characters
                // widens the results again. The chosen sort order is then reapplied.
                telephonesAdapter.items = telephoneListViewModel.searchSupportContact(query, telephoneList)
                sortPhones()
            }
        })
    }

    private fun setupRecyclerView() {
        // Setup recyclerView related components
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        telephonesAdapter = TelephonesListAdapter(this)
        // The search listener reads telephoneList and telephonesAdapter. Both are assigned here,
        // after that listener is registered, so they must be set before any text change.
        telephoneList = SupportTelephone.getAll()
        telephonesAdapter.items = telephoneList

        // Setup recyclerView
        binding.rvTelephones.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = telephonesAdapter
        }
    }

    override fun onTelephoneClicked(phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /**
     * Creation of the list of permissions required for the application
     * to obtain the SIM card number and then load the user's city's
     * Guardian service contact (if any).
     */
    private fun askPermissions() {
        val permissions = mutableListOf<String>()
        if (shouldAskPermission(Manifest.permission.READ_PHONE_STATE)) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        // Older than Android Oreo (8.0) don't need this permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (shouldAskPermission(Manifest.permission.READ_PHONE_NUMBERS)) {
                permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
            }
        }
        // The request is launched only when at least one permission is still missing.
        if (permissions.isNotEmpty()) {
            requestPermissionLauncher.launch(permissions.toTypedArray())
        }
    }

    private fun shouldAskPermission(permission: String): Boolean {
        // False when already granted, or when a rationale is due. A permission whose rationale is
        // due is never requested here.
        return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED &&
            !shouldShowRequestPermissionRationale(permission)
    }

    /**
     * This function verifies if the user's SIM card number is from Brazil.
     *
     * If so, then highlight the user's city correspondent telephone.
     * Otherwise, it will show a message stating the country is not supported yet.
     */
    private fun verifySIMCardNumber() {
        val simCardNumber = telephoneListViewModel.getSimNumber(this)
        val countryCode = simCardNumber.first
        val userDDD = simCardNumber.second

        // Is the simCard from Brazil
        if (countryCode == "55" || countryCode.isNullOrEmpty()) {
            if (userDDD != null) {
                highlightSupportTelephone(userDDD)
            }
        } else {
            // Inflate dialog fragment to tell the user that the current country is not supported.
            MessageDialog.newInstance(
                R.string.attention,
                R.string.foreign_country_code,
                R.string.understood
            ).also {
                showDialogFragment(it, "MessageDialog")
            }
        }
    }

    /**
     * Highlights the first support telephone matching the user's area code (DDD), if any,
     * and then sorts the items again.
     */
    private fun highlightSupportTelephone(userDDD: String) {
        val supportContact: SupportTelephone? =
            telephonesAdapter.items.find { listItem ->
                listItem.getDDD().startsWith(userDDD)
            }

        supportContact?.apply {
            // Set on the object itself, so it stays set across later searches and resumes; nothing
            // here clears it.
            highlight = true
            sortPhones()
        }
    }
}
