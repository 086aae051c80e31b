/*
 * Shows three add-device tabs (cloud QR code, IP/DDNS, MAC) in a ViewPager, tells each page when
 * it becomes visible or hidden, and passes a successful registration back to its own caller.
 * setupView runs right after setContentView because it uses the synthetic tabLayout and viewPager
 * views. The view model is fetched after that, so it is null until onCreate ends. When a launched
 * screen returns DEVICE_REGISTERED_SUCCESFULLY, each extra found (a video device, an alarm central
 * or both) goes to the view model, which sets the result and finishes this activity.
 */
package br.com.pelretra.integrador.modules.addmanually

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addmanually.ipddns.IpDdnsFragment
import br.com.pelretra.integrador.modules.addmanually.mac.MacFragment
import br.com.pelretra.integrador.modules.addmanually.mac.QrCodeFragment
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.hideKeyboard
import br.com.pelretra.integrador.utils.adapters.ViewPagerAdapter
import br.com.pelretra.integrador.utils.listeneres.IpDdnsFragmentListener

import com.journeyapps.barcodescanner.BarcodeView

import kotlinx.android.synthetic.main.activity_add_manually.*

class AddManuallyActivity : BaseActivity(), IpDdnsFragmentListener {
    private var pagerAdapter: ViewPagerAdapter? = null
    var viewModel: AddManuallyViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_manually)
        setupView()
        viewModel = ViewModelProviders.of(this).get(AddManuallyViewModel::class.java)
    }

    // Only the result code is checked; any request code is accepted, so a success from any screen
    // started from here is forwarded.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == ResultCodes.DEVICE_REGISTERED_SUCCESFULLY) {
            // `.let` is called without `?.`, so the block runs even when data is null; the inner
            // null check is the real guard.
            data?.getParcelableExtra<VideoDevice>("videoDevice").let {
                if (it != null) {
                    viewModel?.videoDeviceRegistered(this, it)
                }
            }

            data?.getParcelableExtra<AlarmCentral>("alarmCentral").let {
                if (it != null) {
                    viewModel?.alarmCentralRegistered(this, it)
                }
            }
        }
    }

    private fun setupView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        showCloseButton()
        setTitle(R.string.add_manually_title)

        tabLayout.setupWithViewPager(viewPager)

        pagerAdapter = ViewPagerAdapter(supportFragmentManager, this)
        val ipDdnsFragment = IpDdnsFragment()
        ipDdnsFragment.listener = this

        val fragments = listOf(
            R.string.cloud to QrCodeFragment(),
            R.string.ip_ddns to ipDdnsFragment,
            R.string.mac to MacFragment()
        )

        pagerAdapter?.fragments = fragments

        viewPager.adapter = pagerAdapter
        // Three pages on each side of the current one is more than this pager has, so all three
        // fragments stay created while the user swipes between tabs.
        viewPager.offscreenPageLimit = 3

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Holds the page shown before the latest selection. It starts null, so the first page
            // change has no earlier fragment to notify.
            var previousFragment: BaseFragment? = null

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                hideKeyboard(this@AddManuallyActivity)

                // The string of a non-null fragment is never null, so this is true only while
                // previousFragment is null. The barcode view is therefore paused only on the first
                // page change.
                if (previousFragment?.toString() == null) {
                    findViewById<BarcodeView>(R.id.barcodeView).pause()
                }

                previousFragment?.onFragmentNotVisible()

                // The position indexes the same list given to the adapter, so it maps to the tab
                // order cloud, IP/DDNS, MAC.
                previousFragment = fragments[position].second
                previousFragment?.onFragmentVisible()
            }

        })

    }

    // Called through the IP/DDNS fragment's listener; item 0 is the cloud QR code tab.
    override fun onAddByCloudClicked() {
        hideKeyboard(this)
        viewPager.currentItem = 0
    }
}
