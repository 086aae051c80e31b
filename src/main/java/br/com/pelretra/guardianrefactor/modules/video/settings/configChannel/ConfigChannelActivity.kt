/*
 * Shows the channel-configuration menu and opens ConfigChannelListActivity for either the encoder
 * settings or the image-parameter settings. onCreate inflates the binding, then setupView sets up
 * the toolbar and the two row listeners. Each click goes through startNewActivity, which passes
 * the device id this screen received on to the list screen, together with the chosen
 * ConfigChannelType.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityConfigChannelBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configList.ConfigChannelListActivity

class ConfigChannelActivity  : BaseActivity() {

    /**
     * Assigned in onCreate before setupView runs, and any access before that throws because the
     * property is lateinit.
     */
    private lateinit var binding: ActivityConfigChannelBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigChannelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupView()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId)
        {
            // After onBackPressed, the home case still falls through to the super call below.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupView()
    {
        setupToolbar()
        setupListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.configChannelToolbar.toolbar)
        title = getString(R.string.config_channel_title)
        setBackButton()
    }

    private fun setupListeners()
    {
        binding.layoutEnconder.setOnClickListener {
            startNewActivity(ConfigChannelListActivity::class.java, ConfigChannelType.ENCODER)
        }

        binding.layoutParams.setOnClickListener {
            startNewActivity(ConfigChannelListActivity::class.java, ConfigChannelType.IMAGE_PARAMS)
        }
    }

    private fun startNewActivity(activity: Class<*>, configChannelType: ConfigChannelType)
    {
        val it = Intent(this, activity)
        // When the extra is missing, an empty string is forwarded instead of null.
        val deviceId = intent.getStringExtra("VIDEO_DEVICE_ID") ?: ""

        it.putExtra("VIDEO_DEVICE_ID", deviceId)
        it.putExtra("CONFIG_CHANNEL_TYPE", configChannelType)
        this.startActivity(it)
    }
}
