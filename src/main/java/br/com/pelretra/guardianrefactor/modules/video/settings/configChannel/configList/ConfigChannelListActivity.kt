package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configList

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityConfigChannelListBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.ConfigChannelType
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configImageParams.ConfigImageParametersActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

/**
 * Lists the channels of one video device and opens the encoder or image-parameter screen for the
 * tapped channel.
 */
class ConfigChannelListActivity : BaseActivity(),
    ConfigChannelListListener, MessageDialog.MessageDialogListener {

    /**
     * Built at construction, before onCreate; the activity is only handed over as the click
     * listener.
     */
    private val channelsAdapter: ConfigChannelListAdapter = ConfigChannelListAdapter(this)

    //region Channels list

    private lateinit var deviceId: String
    private lateinit var configType: ConfigChannelType

    // Getting the channels of the video device
    private fun getChannelsList(): List<ChannelModel> {
        // When no device matches the id, the list shown is empty.
        val device = VideoManager.getVideoDeviceByDeviceId(deviceId)
        return device?.getVideoDeviceModel?.channels ?: ArrayList()
    }
    //endregion

    //region View Model

    private lateinit var viewModel: ConfigChannelListViewModel
    //endregion

    //region view binding

    private lateinit var binding: ActivityConfigChannelListBinding
    //endregion

    //region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {

        // required action
        super.onCreate(savedInstanceState)

        // getting the view binding
        binding = ActivityConfigChannelListBinding.inflate(layoutInflater)
        // getExtras must run before setupView, whose toolbar title reads configType, and before
        // setupViewModel, whose connect needs deviceId.
        setContentView(binding.root)

        // getting intent extras
        getExtras()

        // setup views
        setupView()

        // setup the view model
        setupViewModel()

        // registering the observers
        registerObservers()
    }

    /**
     * Rebuilds the list each time the screen returns to the front, including after coming back
     * from a config screen.
     */
    override fun onResume() {
        // required action
        super.onResume()

        // updating the list
        updateRecyclerView()
    }
    //endregion

    //region setup View Model

    private fun setupViewModel() {

        // getting the view model reference
        viewModel = ViewModelProvider(this)[ConfigChannelListViewModel::class.java]

        // connecting the device
        viewModel.connect(deviceId)
    }
    //endregion

    //region Get extras

    private fun getExtras() {

        // getting intent data
        deviceId = intent.extras?.getString("VIDEO_DEVICE_ID") ?: ""
        // The caller must pass CONFIG_CHANNEL_TYPE; a missing extra cannot be cast to the non-null
        // type and throws here.
        configType =
            intent.extras?.getSerializable("CONFIG_CHANNEL_TYPE") as ConfigChannelType
    }
    //endregion

    //region setup views

    private fun setupView() {

        // setting up the toolbar
        setupToolbar()

        // setting up the recycler view
        setupRecyclerView()
    }
    //endregion

    //region toolbar

    private fun setupToolbar() {

        // setting the title on the toolbar
        setSupportActionBar(binding.configChannelListToolbar.toolbar)
        // Any type other than ENCODER gets the image title.
        title = getString(
            if (configType == ConfigChannelType.ENCODER)
                R.string.config_encoder_title
            else R.string.image_config_title
        )

        // enabling the side arrow
        setBackButton()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
    //endregion

    //region recycler view

    private fun setupRecyclerView() {

        binding.channelsList.setHasFixedSize(true)
        binding.channelsList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.channelsList.adapter = channelsAdapter
    }
    //endregion

    //region observers

    private fun registerObservers() {

        // error data
        viewModel.errorLiveData.observe(this) {
            // The value is a string resource id.
            showErrorDialog(it)
        }

        // success data
        viewModel.successLiveData.observe(this) {
            // Only true refreshes, so the channels are read again from the device once connect has
            // finished.
            if (it) updateRecyclerView()
        }

        // loading data
        viewModel.loadingLiveData.observe(this) { loading ->
            if (loading) showLoadingDialog() else dismissLoadingDialog()
        }
    }

    private fun updateRecyclerView(){

        // updating channels list
        channelsAdapter.submitList(getChannelsList())
        // Forces every row to rebind, even when the submitted list equals the current one.
        channelsAdapter.notifyDataSetChanged()
    }
    //endregion

    //region message dialog

    private fun showErrorDialog(message: Int) {

        // The positive button of this dialog finishes the activity, through
        // messageDialogListenerOnPositiveButtonClicked.
        showDialogFragment(
            MessageDialog.newInstance(
                R.string.default_error_title,
                message
            ),
            "MessageDialog"
        )
    }

    /**
     * The error dialog is the only one shown here, so confirming it leaves the screen.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {
        finish()
    }
    //endregion

    //region config channel listener

    override fun onChannelClicked(channelPair: ChannelPair) {

        // opening config
        openConfig(channelPair)
    }
    //endregion

    //region configuration

    private fun openConfig(channelPair: ChannelPair){

        // getting intent type
        val activity = if (configType == ConfigChannelType.IMAGE_PARAMS)
            // Any type other than IMAGE_PARAMS opens the encoder screen.
            ConfigImageParametersActivity::class.java else EncoderConfigActivity::class.java

        // intent to open the activity
        val intent = Intent(this, activity)
        // The opened screen reads the tapped channel under this key.
        intent.putExtra("SELECTED_CHANNELS", channelPair)

        // start the activity
        startActivity(intent)
    }
    //endregion
}
