/*
 * Presents the information menu for one video device. After inflating the layout and setting up
 * the toolbar, three rows each open a detail screen: about, storage and network. Every screen
 * launched from here receives the VIDEO_DEVICE_ID extra copied from this activity's own intent.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ListInfoOptionsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.VideoDeviceAboutActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.networkInfo.NetworkInfoActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.storage.VideoDeviceStorageInfoActivity

class VideoDeviceInfoActivity : BaseActivity() {
    private lateinit var binding: ListInfoOptionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListInfoOptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow triggers onBackPressed, and the item is still passed on to the
        // superclass.
        if (item.itemId == android.R.id.home) { onBackPressed() }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarInfo.toolbar)
        title = getString(R.string.information)
        setBackButton()
    }

    private fun setupListeners() {
        // All three rows go through startNewActivity, so each one forwards the device id in the
        // same way.
        binding.layoutAboutDevice.setOnClickListener { startNewActivity(VideoDeviceAboutActivity::class.java) }
        binding.layoutStorage.setOnClickListener { startNewActivity(VideoDeviceStorageInfoActivity::class.java) }
        binding.layoutNetworkInfo.setOnClickListener { startNewActivity(NetworkInfoActivity::class.java) }
    }

    private fun startNewActivity(activity: Class<*>) {
        val intent = Intent(this, activity)
        // A missing extra is forwarded as an empty string, so the child screen's getStringExtra
        // never returns null for this key.
        intent.putExtra("VIDEO_DEVICE_ID", this.intent.getStringExtra("VIDEO_DEVICE_ID") ?: "")
        startActivity(intent)
    }
}
