/*
 * Shows the video devices of the current place as expandable groups and lets the user pick
 * cameras, which are returned to the caller as an activity result. All data comes from
 * SelectVideoViewModel through LiveData. The activity only observes it and forwards clicks, long
 * clicks and the finish menu item to the view model, which sets the result and finishes the
 * activity. The list adapter is recreated whenever the device list changes, so the activity keeps
 * the selected camera id itself. The finish menu item exists only while multiple selection mode is
 * on.
 */
package br.com.pelretra.integrador.modules.selectvideo

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.SelectVideoListAdapter
import br.com.pelretra.integrador.utils.listeners.CameraSelectionListener

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import kotlinx.android.synthetic.main.activity_select_video.*

class SelectVideoActivity : BaseActivity(), CameraSelectionListener {

    // The getter ignores the backing field, so the name is always this fixed string.
    override var screenName: String? = null
        get() = "Selecionar Vídeo"

    var viewModel: SelectVideoViewModel? = null

    private var adapter: SelectVideoListAdapter? = null

    private var selectedId: Int? = null

    private var multipleSelectionEnabled: Boolean = false

    
    // Observers are registered before initWithExtras sets any values; LiveData delivers the latest
    // value once the activity is started, so nothing set during init is lost.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_video)
        setupView()

        this.viewModel = ViewModelProviders.of(this).get(SelectVideoViewModel::class.java)
        registerObservers()
        viewModel?.initWithExtras(intent.extras)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The finish item is inflated only in multiple selection mode; the mode observer calls
        // invalidateOptionsMenu so this runs again when the mode turns on.
        if(multipleSelectionEnabled) menuInflater.inflate(R.menu.menu_select_video, menu)
        return true
    }

    // Every item is reported as handled; menuFinish returns all picked cameras with RESULT_OK.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menuFinish -> viewModel?.finishSelection(this)
        }

        return true
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        showBackButton()
        setTitle(R.string.available_videos)
        selectVideoRecyclerView.adapter = adapter
    }

    private fun registerObservers() {
        viewModel?.videoDevicesLiveData?.observe(this, object : Observer<List<VideoDevice>> {
            override fun onChanged(videoDevices: List<VideoDevice>?) {
                videoDevices?.let {
                    // Each device becomes its own group, titled with the device name and holding
                    // that single device as its only item.
                    val groups = it.map { device -> ExpandableGroup(device.name, listOf(device)) }.toMutableList()
                    if(groups.isEmpty()){
                        emptyListTextView.visibility = View.VISIBLE
                        selectVideoRecyclerView.visibility = View.GONE
                    }
                    // The adapter is rebuilt on every device update, so the cached selected id and
                    // the picked cameras are applied again.
                    adapter = SelectVideoListAdapter(groups, this@SelectVideoActivity)
                    adapter?.selectedId = selectedId
                    viewModel?.selectedCamerasLiveData?.value?.let { cameras -> adapter?.selectedCameras = cameras }
                    selectVideoRecyclerView.adapter = adapter
                }
            }
        })

        viewModel?.selectedCamerasLiveData?.observe(this, object : Observer<List<Camera>> {
            override fun onChanged(cameras: List<Camera>?) {
                cameras?.let {
                    // Only the current adapter is updated; a later rebuild picks the list up again
                    // from the LiveData value.
                    adapter?.selectedCameras = it
                }
            }
        })

        viewModel?.selectedCameraIdLiveData?.observe(this, object : Observer<Int> {
            override fun onChanged(cameraId: Int?) {
                selectedId = cameraId
                adapter?.selectedId = cameraId
            }
        })

        viewModel?.multipleSelectionModeLiveData?.observe(this, object : Observer<Boolean> {
            override fun onChanged(multipleSelectionMode: Boolean?) {
                multipleSelectionMode?.let {
                    multipleSelectionEnabled = it
                    invalidateOptionsMenu()
                }
            }
        })

        viewModel?.showLoadingDialogLiveData?.observe(this, object : Observer<Boolean> {
            override fun onChanged(shouldShow: Boolean?) {
                // A null value is treated like false and dismisses the dialog.
                if (shouldShow == true) {
                    showLoadingDialog(true)
                } else {
                    dismissLoadingDialog()
                }
            }
        })
    }

    // The activity is passed along so the view model can set the result and finish it.
    override fun onCameraClicked(camera: Camera) {
        viewModel?.onCameraClicked(camera, this)
    }

    override fun onCameraLongClicked(camera: Camera) {
        viewModel?.onCameraLongClicked(camera, this)
    }

    
}
