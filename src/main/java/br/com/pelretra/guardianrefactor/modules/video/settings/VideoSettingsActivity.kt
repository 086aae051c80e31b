/*
 * Shows the video device's settings menu as a vertical list and routes each tapped entry to its
 * screen. onCreate inflates the layout, sets up the toolbar and fills VideoSettingsListAdapter
 * with the list from getMenuList; taps come back through onMenuPressed because the activity is the
 * adapter's ConfigListener. The device id is read from the "VIDEO_DEVICE_ID" extra and passed on
 * under the same key to each child activity. Reboot goes through a confirmation dialog before its
 * activity is started.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityVideoSettingsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig.AlarmConfigListActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.changePassword.ChangePasswordActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.ConfigChannelActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.DateTimeActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.reboot.RebootActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.webInterface.WebInterfaceActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmationDialog
import br.com.pelretra.guardianrefactor.video.VideoManager

class VideoSettingsActivity : BaseActivity(), ConfigListener {

    private lateinit var binding: ActivityVideoSettingsBinding
    private lateinit var videoSettingsListAdapter: VideoSettingsListAdapter

    /**
     * Read from the launching intent on every access; null when the extra is absent, and then
     * getMenuList filters nothing.
     */
    private val deviceId: String?
        get() = intent.getStringExtra("VIDEO_DEVICE_ID")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityVideoSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupView()
    }

    override fun onDestroy() {
        // Setting the adapter to null before destruction makes the RecyclerView drop its reference
        // to the adapter, which holds this activity as its listener.
        binding.itemsList.adapter = null
        super.onDestroy()
    }

    private fun setupView() {
        setupToolbar()
        setupRecyclerView()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.settings)
        setCloseButton()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        videoSettingsListAdapter = VideoSettingsListAdapter(this).apply {
            submitList(getMenuList())
        }

        binding.itemsList.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = videoSettingsListAdapter
        }
    }

    /**
     * Every entry except reboot opens its activity with deviceId under "VIDEO_DEVICE_ID", even
     * when deviceId is null; reboot asks for confirmation first.
     */
    override fun onMenuPressed(config: EnumConfig) {
        when (config) {
            EnumConfig.CONFIG_PASSWORD -> {
                Intent(this, ChangePasswordActivity::class.java)
                    .apply { putExtra("VIDEO_DEVICE_ID", deviceId) }
                    .also { startActivity(it) }
            }

            EnumConfig.CONFIG_ALARM_OUTPUT -> {
                Intent(this, AlarmConfigListActivity::class.java)
                    .apply { putExtra("VIDEO_DEVICE_ID", deviceId) }
                    .also { startActivity(it) }
            }

            EnumConfig.CONFIG_CHANNEL -> {
                Intent(this, ConfigChannelActivity::class.java)
                    .apply { putExtra("VIDEO_DEVICE_ID", deviceId) }
                    .also { startActivity(it) }
            }

            EnumConfig.CONFIG_WEB_INTERFACE -> {
                Intent(this, WebInterfaceActivity::class.java)
                    .apply { putExtra("VIDEO_DEVICE_ID", deviceId) }
                    .also { startActivity(it) }
            }

            EnumConfig.CONFIG_DATE_TIME -> {
                Intent(this, DateTimeActivity::class.java)
                    .apply { putExtra("VIDEO_DEVICE_ID", deviceId) }
                    .also { startActivity(it) }
            }

            EnumConfig.CONFIG_REBOOT_DEVICE -> {
                showRebootConfirmationDialog()
            }
        }
    }

    /**
     * Starts from all entries in display order and removes those the device or user may not use;
     * with no device id the full list is returned.
     */
    private fun getMenuList(): List<EnumConfig> {
        val allMenus = EnumConfig.allMenus.toMutableList()

        deviceId?.let { videoDeviceId ->

            val hasMultibox = VideoManager.getVideoDeviceByDeviceId(
                videoDeviceId
            )?.getVideoDeviceModel?.hasMultibox ?: false

            // Alarm outputs stay if the model has multibox or local alarm and are removed only
            // when it has neither; a device not found by the lookup counts as having neither.
            if (!hasMultibox) {
                val hasLocalAlarm = VideoManager.getVideoDeviceByDeviceId(
                    videoDeviceId
                )?.getVideoDeviceModel?.hasLocalAlarm ?: false

                if (!hasLocalAlarm) {
                    allMenus.remove(EnumConfig.CONFIG_ALARM_OUTPUT)
                }
            }

            val isUserAdmin = VideoManager.getVideoDeviceByDeviceId(videoDeviceId)?.isUserAdmin ?: false

            // Non-admins lose channel, web interface and reboot, and a device not found also
            // counts as non-admin. Example: a non-admin on a multibox model sees password, alarm
            // outputs and date/time.
            if (!isUserAdmin) {
                allMenus.remove(EnumConfig.CONFIG_CHANNEL)
                allMenus.remove(EnumConfig.CONFIG_WEB_INTERFACE)
                allMenus.remove(EnumConfig.CONFIG_REBOOT_DEVICE)
            }
        }

        return allMenus
    }

    private fun showRebootConfirmationDialog() {
        val confirmationDialogListener = object : ConfirmationDialog.ConfirmationDialogListener {
            override fun confirmationDialogListenerOnPositiveButtonClicked() {
                startRebootActivity()
            }

            // Cancel runs no extra action here.
            override fun confirmationDialogListenerOnCancelButtonClicked() {}
        }

        val dialog = ConfirmationDialog.newInstance(
            title = R.string.are_you_sure,
            message = R.string.reboot_dialog_warning,
            positiveButton = R.string.reboot_positive_button,
            negativeButton = R.string.cancel,
            formatArgs = arrayOf(),
            listener = confirmationDialogListener,
        )
        showDialogFragment(dialog, "ConfirmationDialog")
    }

    private fun startRebootActivity() {
        val intent = Intent(this, RebootActivity::class.java)
        // Unlike the other entries, the extra is added only when the id is non-null.
        deviceId?.let {
            intent.putExtra("VIDEO_DEVICE_ID", it)
        }
        startActivity(intent)
    }
}
