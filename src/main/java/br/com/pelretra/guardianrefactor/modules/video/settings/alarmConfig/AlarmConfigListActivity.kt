/*
 * Shows a video device's alarm outputs as an expandable list, with the device id read from the
 * "VIDEO_DEVICE_ID" intent extra. onCreate binds the layout, sets up the toolbar and creates the
 * view model, which starts loading at once, and then attaches the observers. Because LiveData
 * hands its latest value to a new observer, the loading state set during setup still reaches the
 * screen. The activity listens for row events: expanding a row updates the adapter, and pressing
 * an output opens its configuration screen for the same device.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig

import android.os.Bundle
import android.view.MenuItem

import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityAlarmOutputsListBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig.alarmOutputConfiguration.AlarmOutputConfigurationActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm

class AlarmConfigListActivity : BaseActivity(), AlarmConfigListener,
    MessageDialog.MessageDialogListener {

    private lateinit var binding: ActivityAlarmOutputsListBinding
    private lateinit var viewModel: AlarmConfigListViewModel
    private var adapter: AlarmConfigListAdapter? = null

    private val deviceId: String
        get() {
            // The extra is read from the intent on every access, and a missing extra gives an
            // empty string.
            return intent.getStringExtra("VIDEO_DEVICE_ID") ?: ""

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAlarmOutputsListBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setupToolbar()
        setupViewModel()

        setShouldCheckInternetConnection(true)

        setupObservers()

    }

    /**
     * This rebinds every row from the item objects the adapter already holds, so changes made to
     * those objects while another screen was open show up without a reload from the view model.
     */
    override fun onRestart() {

        // make sure that our adapter is up to date
        adapter?.notifyDataSetChanged()

        super.onRestart()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.alarm_output_config_title)
        setCloseButton()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this).get(AlarmConfigListViewModel::class.java)
        viewModel.onCreate(deviceId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupObservers() {
        viewModel.loadingLiveData.observe(this) {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        // Each list builds a new adapter, so its expanded position is taken from that list.
        viewModel.alarmOutputsListLiveData.observe(this) { list ->

            setupAdapter(list)

            // toList copies the list but keeps the same item objects, so isExpanded changes made
            // by the adapter also reach the view model's items.
            adapter?.alarmOutputItemList = list.toList()
            adapter?.notifyDataSetChanged()
        }

        viewModel.errorMessageLiveData.observe(this) {
            val messageDialog =
                MessageDialog.newInstance(R.string.default_error_title, it)
            // Confirming this dialog closes the screen through
            // messageDialogListenerOnPositiveButtonClicked.
            showDialogFragment(messageDialog, "MessageDialog", true)
        }

    }

    private fun setupAdapter(alarmOutputItems: List<AlarmOutputItem>) {
        adapter = AlarmConfigListAdapter(
            alarmOutputItems,
            this
        )

        binding.alarmOutputListRecyclerView.adapter = adapter
    }

    override fun onDeviceExpanded(index: Int, isExpanded: Boolean) {
        // Tapping the expanded row again (index 2, isExpanded true, current 2) collapses it and
        // clears the position. Expanding row 0 while 2 is open collapses 2 and expands 0.
        // Collapsing with nothing open changes nothing.
        adapter?.expandedDevicePosition = if (isExpanded) index else null
        binding.alarmOutputListRecyclerView.scrollToPosition(index)
    }

    override fun onAlarmOutputConfigPressed(
        alarmOutput: GenericOutputAlarm,
        selectedOutputIndex: Int
    ) {
        // The chosen output, its index in the row and this screen's deviceId are passed on.
        startActivity(
            AlarmOutputConfigurationActivity.newIntent(
                this,
                alarmOutput,
                selectedOutputIndex,
                deviceId
            )
        )
    }

    /**
     * Error dialogs are shown only when the list fails to load, so confirming one leaves a screen
     * that has no data.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {
        finish()
    }

}
