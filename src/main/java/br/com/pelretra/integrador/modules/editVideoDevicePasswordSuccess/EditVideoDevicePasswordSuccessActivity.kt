/*
 * Confirms a password change and leads the user back to the dashboard. onCreate builds the toolbar
 * and OK button, gets the ViewModel, registers the screen-name observer and only then passes the
 * extras, so the name set in initWithExtras is observed. The OK button, the toolbar home item and
 * any finished touch that reaches the activity all call closeAdditionFlowClicked.
 */
package br.com.pelretra.integrador.modules.editVideoDevicePasswordSuccess

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity

class EditVideoDevicePasswordSuccessActivity : BaseActivity() {
    var viewModel: EditVideoDevicePasswordSuccessViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_device_password_success)
        setupView()

        viewModel =
            ViewModelProviders.of(this).get(EditVideoDevicePasswordSuccessViewModel::class.java)

        registerObservers()

        viewModel?.initWithExtras(intent.extras)
    }

    /**
     * Any result coming back is forwarded to this activity's caller, and then this activity
     * closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            viewModel?.closeAdditionFlowClicked(this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * This returns true for every event, and only ACTION_UP triggers the close, so a single tap
     * leaves the screen once.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_UP) {
            viewModel?.closeAdditionFlowClicked(this)
        }
        return true
    }

    private fun setupView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        showGrayCloseButton()
        // Passing null clears the default title, leaving the toolbar to show only the close
        // button.
        setTitle(null)

        val okButton : Button = findViewById(R.id.okButton)
        okButton.setOnClickListener {
            viewModel?.closeAdditionFlowClicked(this)
        }
    }

    private fun registerObservers() {
        // The observed value is copied into the screenName property that the activity inherits.
        viewModel?.screenName?.observe(this, Observer {
            screenName = it
        })
    }

}
