/*
 * Shows a screen listing every TimeZone entry, sorted by its order, and sends the tapped entry's
 * value to the view model, which enables NTP on the video device whose id arrived in the intent.
 * The activity is the adapter's TimeZoneListener, so a tap goes from view holder to adapter to
 * onTimeZoneClicked to modifyNtp. Loading, error and success come back through three LiveData
 * streams observed here, and success shows a toast and closes the screen.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.timeZone

import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityTimeZoneBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.video.utils.enums.TimeZone

internal class TimeZoneActivity : BaseActivity(), TimeZoneListener {

  private lateinit var binding: ActivityTimeZoneBinding

  private lateinit var viewModel: TimeZoneViewModel

  private lateinit var timeZoneAdapter: TimeZoneAdapter

  /**
   * The order matters: the binding must exist before the views are set up, and the view model must
   * be created before observers are attached to its LiveData. Values posted by setDevice before
   * registerObservers are still delivered, because LiveData hands its latest value to a newly
   * active observer.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityTimeZoneBinding.inflate(layoutInflater)
    setContentView(binding.root)
    setupView()
    setupViewModel()
    registerObservers()
  }

  private fun setupView() {
    setupToolbar()
    setupRecyclerView()
  }

  private fun setupToolbar() {
    setSupportActionBar(binding.toolbarTimeZone.toolbar)
    title = getString(R.string.time_zone)
    setBackButton()
  }

  private fun setupViewModel() {
    viewModel = ViewModelProvider(this)[TimeZoneViewModel::class.java]
    // A missing extra becomes an empty string, and any id VideoManager cannot resolve leaves the
    // device null and posts the connection error.
    intent.getStringExtra("VIDEO_DEVICE_ID").orEmpty()
      .let(viewModel::setDevice)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean =
    when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }

  private fun setupRecyclerView() {
    val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    val timeZones = TimeZone.values().sortedBy { it.order }
    timeZoneAdapter = TimeZoneAdapter(this).apply {
      submitList(timeZones)
    }
    binding.recyclerViewTimeZoneList.apply {
      setHasFixedSize(true)
      this.layoutManager = layoutManager
      adapter = timeZoneAdapter
    }
  }

  override fun onTimeZoneClicked(timeZoneValue: Int) {
    viewModel.modifyNtp(true, timeZoneValue)
  }

  private fun registerObservers() {
    viewModel.editNtpLiveData.observe(this) {
      showToast(getString(R.string.timezone_success))
      finish()
    }
    viewModel.errorMessageLiveData.observe(this) {
      showErrorDialog(it)
    }
    viewModel.isLoadingLiveData.observe(this) {
      if (it) showLoadingDialog(false) else dismissLoadingDialog()
    }
  }

  private fun showErrorDialog(@StringRes error: Int) {
    val messageDialog = MessageDialog.newInstance(R.string.default_error_title, error)
    showDialogFragment(messageDialog, "MessageDialog")
  }
}
