/*
 * Shows GPS positions of one or more devices on a map drawn in a WebView, with a bottom panel of
 * styled text for the latest position. Device ids come in through an intent extra. The view model
 * publishes GPS updates and errors as LiveData, and each accepted update becomes a map marker and
 * fills the bottom panel. With more than one device, a horizontal chip list lets the user pick all
 * devices or a single one. Picking one sets the focused id, which filters later updates and tells
 * the page to focus that device. The page calls back through two JavaScript-exposed methods.
 */
package br.com.pelretra.guardianrefactor.modules.gps

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.View
import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityGpsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.gps.gpsChip.GpsChipAdapter
import br.com.pelretra.guardianrefactor.modules.gps.gpsChip.GpsChipItem
import br.com.pelretra.guardianrefactor.modules.gps.gpsChip.GpsChipListener
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.GpsWebViewHelper
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.video.VideoManager

class GpsActivity : BaseActivity(), GpsChipListener {

    private lateinit var binding: ActivityGpsBinding

    /**
     * Null means no single device is focused, so updates from every device are shown; otherwise
     * updates from other ids are dropped in updateWebView.
     */
    private var deviceFocused: String? = null

    private var chipsAdapter: GpsChipAdapter? = null

    private lateinit var viewModel: GpsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGpsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[GpsViewModel::class.java]
        getExtras()
        setupView()
    }

    private fun getExtras() {
        // A missing extra gives an empty list, so devices.size is 0 and no chips are built.
        viewModel.devices = intent.getStringArrayListExtra("DEVICES_ID") ?: arrayListOf()
    }

    /**
     * The WebView is configured and observers attached before subscribeGpsCallback starts the
     * updates that drive markers and the panel.
     */
    private fun setupView() {
        setupToolbar()
        setupWebView()
        if (viewModel.devices.size > 1) {
            setupChips()
        }
        setupObservers()
        viewModel.subscribeGpsCallback()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.gps_title)
        setBackButton()
    }

    private fun setupObservers() {
        viewModel.gpsDataLiveData.observe(this) {
            updateWebView(gps = it)
        }

        viewModel.gpsErrorLiveData.observe(this) {
            // The pair's second value is a string resource id and its first is the format
            // argument.
            showToast(message = getString(it.second, it.first))
        }
    }

    private fun setupWebView() {
        GpsWebViewHelper.setupWebView(
            binding.mapWebView,
            this,
            "file:///android_asset/gps_webview.html",
            false
        )
    }

    private fun updateWebView(gps: GpsData) {
        // While a device is focused, only its own updates reach the panel and the map.
        if (deviceFocused != null && gps.deviceId != deviceFocused) {
            return
        }
        setupBottomView(gps)
        GpsWebViewHelper.setupMarker(binding.mapWebView, gps)
    }

    private fun setupChips() {
        // The "all" chip sits at position 0 and starts checked, so chip positions are one ahead of
        // the indices in devices; onNewDeviceSelected relies on this offset.
        val listChips = arrayListOf<GpsChipItem>()
        listChips.add(
            GpsChipItem(
                getString(R.string.all),
                true
            )
        )
        listChips.addAll(
            viewModel.devices.map {
                val videoDevice = VideoManager.getVideoDeviceByDeviceId(it)
                // A device id not found by VideoManager gets an empty label.
                GpsChipItem(videoDevice?.getName ?: "", false)
            }
        )
        binding.chipsList.apply {
            chipsAdapter = GpsChipAdapter(this@GpsActivity).apply {
                setupItems(items = listChips)
            }
            adapter = chipsAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            visibility = if (viewModel.devices.size > 1) View.VISIBLE else View.GONE
        }
    }

    private fun setupBottomView(data: GpsData) {
        // With several devices and none focused, the panel stays hidden; with one device or a
        // focused one, it is shown.
        binding.bottomView.visibility = if (viewModel.devices.size > 1 && deviceFocused == null) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The spinner that focusHandle shows is hidden once data for the panel arrives.
        binding.loadingProgressBar.visibility = View.GONE

        val deviceName = VideoManager.getVideoDeviceByDeviceId(data.deviceId)?.getName ?: ""
        binding.deviceNameTextView.apply {
            val name = getString(R.string.gps_vehicle, deviceName)
            // Only the device name, assumed to end the formatted string, gets BottomGpsStyle.
            text = getSpannableString(
                text = name,
                styledLength = deviceName.length
            )
        }

        binding.speedTextView.apply {
            val speed = getString(R.string.gps_speed, data.speed)
            // Styles the speed plus five trailing characters, so a speed of "42" styles the last 7
            // characters.
            text = getSpannableString(
                text = speed,
                styledLength = data.speed.length + 5
            )

        }

        binding.positionTextView.apply {
            val position =
                getString(R.string.gps_position, data.latitudeString, data.longitudeString)
            // With a latitude and a longitude of five characters each, the last 5 + 5 + 2 = 12
            // characters are styled.
            text = getSpannableString(
                text = position,
                styledLength = data.latitudeString.length + data.longitudeString.length + 2
            )
        }

        binding.heightTextView.apply {
            val height = getString(R.string.gps_height, data.height)
            text = getSpannableString(
                text = height,
                styledLength = data.height.length + 2
            )
        }
    }

    /**
     * Called from the page's JavaScript. It opens OpenStreetMap in an external viewer, with a lang
     * query parameter taken from the account locale.
     */
    @JavascriptInterface
    fun onCopyrightTapped() {
        val locale = LanguageHelper.getPelretraAccountLocale()

        val uri = Uri.parse("https://www.openstreetmap.org/")
            .buildUpon()
            .appendQueryParameter("lang", locale)
            .build()

        startActivity(
            Intent(
                Intent.ACTION_VIEW, uri
            )
        )
    }

    @JavascriptInterface
    fun onDownloadMapError() {
        // A map download failure leaves nothing to show, so the activity closes after the toast.
        showToast(message = getString(R.string.gps_download_map_error))
        finish()
    }

    // Styles the last styledLength characters of text
    private fun getSpannableString(text: String, styledLength: Int): SpannableStringBuilder {
        // The precondition is styledLength <= text.length, because a longer value makes the span
        // start negative.
        return SpannableStringBuilder(text).apply {
            setSpan(
                TextAppearanceSpan(
                    applicationContext, R.style.BottomGpsStyle
                ),
                text.length - styledLength,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }

    override fun onChipPressed(position: Int, isChecked: Boolean) {
        // Chip checked state is kept by the adapter, which receives every press.
        chipsAdapter?.onChipPressed(position, isChecked)
    }

    override fun onNewDeviceSelected(position: Int) {
        // Position 0 is the "all" chip, and any other position maps to devices[position - 1].
        if (position == 0) {
            focusHandle(isFocused = false)
        } else {
            focusHandle(isFocused = true, key = viewModel.devices[(position - 1)])
        }
    }

    private fun focusHandle(isFocused: Boolean, key: String? = null) {
        // While focusing, the spinner stays up and the panel stays visible until the next update
        // for that device arrives. Unfocusing hides both.
        binding.loadingProgressBar.visibility = if (isFocused) View.VISIBLE else View.GONE
        binding.bottomView.visibility = if (!isFocused) View.GONE else View.VISIBLE

        // Setting this to null returns to all-devices mode, where updateWebView accepts every id.
        deviceFocused = key

        if (isFocused && key != null) {
            GpsWebViewHelper.setFocus(
                binding.mapWebView,
                key
            )
        } else {
            GpsWebViewHelper.removeFocus(binding.mapWebView)
        }
    }
}
