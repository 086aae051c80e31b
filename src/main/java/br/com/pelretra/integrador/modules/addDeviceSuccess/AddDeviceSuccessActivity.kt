/*
 * Shows the confirmation screen at the end of adding a device and hands every user action to
 * AddDeviceSuccessViewModel, which decides where navigation goes. onCreate builds the view, gets
 * the view model, attaches observers and only then passes it the launch extras. The view model's
 * LiveData controls which buttons are visible, the screen name and a one-off warning dialog.
 * Button clicks, the toolbar home item and taps on the screen all call back into the view model
 * with this activity.
 */
package br.com.pelretra.integrador.modules.addDeviceSuccess

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity

import kotlinx.android.synthetic.main.activity_add_device_success.*

class AddDeviceSuccessActivity : BaseActivity() {

    // Nullable until onCreate assigns it. The listeners set in setupView read it only when
    // clicked, so it is fine that it is assigned after setupView.
    var viewModel: AddDeviceSuccessViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device_success)
        setupView()
        viewModel = ViewModelProviders.of(this).get(AddDeviceSuccessViewModel::class.java)
        registerObservers()
        viewModel?.initWithExtras(intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Propagate the result of the next screen back to the caller
        setResult(resultCode, data)
        // Any returned result ends this screen, whatever the request code. The only request
        // started from here is LINK_SECTORS, from linkDevices.
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            viewModel?.closeAdditionFlowClicked(this)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // Always returns true, so every touch that reaches the activity itself and not a child view is
    // consumed. Lifting the finger leaves the flow, just as the close button does.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            viewModel?.closeAdditionFlowClicked(this)
        }
        return true
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        showGrayCloseButton()
        title = null
        addAnotherButton.setOnClickListener { viewModel?.addAnotherClicked(this) }
        addAnotherSecondaryButton.setOnClickListener { viewModel?.addAnotherClicked(this) }
        linkDevicesButton.setOnClickListener { viewModel?.linkDevices(this) }
    }

    private fun registerObservers() {
        // In the alarm flow with a video device present, the link button and the secondary
        // add-another button show and the primary one hides. When false, the reverse applies.
        viewModel?.enableLinkDevices?.observe(this, Observer { clipToContainerEnabled ->
            addAnotherButton.visibility = if (clipToContainerEnabled == true) View.GONE else View.VISIBLE
            addAnotherSecondaryButton.visibility = if (clipToContainerEnabled == true) View.VISIBLE else View.GONE
            linkDevicesButton.visibility = if (clipToContainerEnabled == true) View.VISIBLE else View.GONE
        })
        viewModel?.screenName?.observe(this, Observer { screenName ->
            this.screenName = screenName
        })
        // The dialog appears only when a message arrived in the launch extras.
        viewModel?.warningMessageLiveEvent?.observe(this, Observer { warningMessage ->
            warningMessage?.let {
                showMessageDialog(it, getString(R.string.attention_exclamation))
            }
        })
    }

}
