/*
 * Shows the cameras of a video device in a two-column grid whose tiles can be swapped by a
 * long-press drag. onCreate builds the grid and its drag-drop wrapper, then gets the view model
 * and observes its live data. onResume reads the "videoDevice" intent extra and asks the view
 * model to load it, and the observers then fill the adapter and the title. The edit menu item
 * toggles editing in the view model and passes it the adapter's current order. The editing state
 * comes back through isEditingLiveData to set the icon and the adapter mode, and camera taps go to
 * the view model, which opens playback.
 */
package br.com.pelretra.integrador.modules.devicecameras

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.DraggableVideoGridAdapter
import br.com.pelretra.integrador.utils.decorators.GridSpacingItemDecoration
import br.com.pelretra.integrador.utils.helpers.ViewHelper
import br.com.pelretra.integrador.utils.listeners.CameraSelectionListener

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils

import kotlinx.android.synthetic.main.activity_device_cameras.*

class DeviceCamerasActivity : BaseActivity(), CameraSelectionListener {
    // The custom getter always returns this fixed title, so any value assigned to the property is
    // not what callers read.
    override var screenName: String? = null
        get() = "Lista de Câmeras"
    var viewModel: DeviceCamerasViewModel? = null

    private var menuEditItem: MenuItem? = null
    // The inner adapter holds the camera items and the editing flag; the RecyclerView itself only
    // receives the drag-drop wrapper around it.
    private var adapter = DraggableVideoGridAdapter()
    // Nulled in onDestroy after release, which is why every use goes through a safe call.
    private var dragDropManager: RecyclerViewDragDropManager? = RecyclerViewDragDropManager()
    private var wrappedAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    
    

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_cameras)

        setupView()

        viewModel = ViewModelProviders.of(this).get(DeviceCamerasViewModel::class.java)
        registerObservers()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from playback reconnects and reloads, and the
        // observer resets the grid to the device's stored camera order.
        val videoDevice = intent.getParcelableExtra<VideoDevice>("videoDevice")

        if (videoDevice != null) {
            viewModel?.loadVideoDevice(videoDevice)
        }
    }

    override fun onPause() {
        // Ends any drag in progress so no half-finished move stays open while the activity is not
        // in the foreground.
        dragDropManager?.cancelDrag()
        super.onPause()
    }

    override fun onDestroy() {
        dragDropManager?.release()
        dragDropManager = null

        // The wrapper chain is released after the manager that created it, and both references are
        // dropped.
        WrapperAdapterUtils.releaseAll(wrappedAdapter)
        wrappedAdapter = null

        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_device_cameras, menu)

        menuEditItem = menu?.findItem(R.id.menuEdit)
        // The menu icon and adapter take the view model's current editing state, non-editing if
        // none. Later isEditingLiveData values override this.
        updateEditingState(viewModel?.isEditingLiveData?.value ?: false)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            // Passes the adapter's items in their current dragged order; the view model decides
            // whether anything is saved.
            R.id.menuEdit -> viewModel?.editButtonClicked(adapter.items)
        }
        return true
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        showBackButton()

        dragDropManager?.let {
            // A drag starts only after a 750 ms long press; moving a finger alone does not start
            // one.
            it.setInitiateOnLongPress(true)
            it.setInitiateOnMove(false)
            it.setLongPressTimeout(750)

            it.setDragStartItemAnimationDuration(250)
            it.setDraggingItemAlpha(0.8f)
            it.setDraggingItemScale(1.3f)

            // In swap mode, dropping a tile exchanges it with the target tile instead of shifting
            // the tiles in between.
            it.setItemMoveMode(RecyclerViewDragDropManager.ITEM_MOVE_MODE_SWAP)
        }

        adapter.listener = this
        wrappedAdapter = dragDropManager?.createWrappedAdapter(adapter)

        deviceCamerasRecyclerView.adapter = wrappedAdapter
        deviceCamerasRecyclerView.itemAnimator = DraggableItemAnimator()
        // Two columns, matching the span count of 2 given to the spacing decoration below.
        deviceCamerasRecyclerView.layoutManager = GridLayoutManager(this, 2)

        // Adds the 16 dp spacing only when no decoration sits at index 0, so running setup again
        // does not stack the spacing.
        if (deviceCamerasRecyclerView.itemDecorationCount == 0 || deviceCamerasRecyclerView.getItemDecorationAt(0) == null) {
            deviceCamerasRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, ViewHelper.dipToPx(16, this), false))
        }

        // Attached last, after the grid already holds the wrapped adapter.
        dragDropManager?.attachRecyclerView(deviceCamerasRecyclerView)
    }

    private fun registerObservers() {
        viewModel?.let {
            it.videoDeviceLiveData?.observe(this, Observer { videoDevice ->
                adapter.items = videoDevice?.cameras?.toMutableList() ?: arrayListOf()
                title = videoDevice?.name
            })

            // Null values are ignored, leaving the current icon and adapter mode as they are.
            it.isEditingLiveData?.observe(this, Observer { isEditing ->
                isEditing?.let { value -> updateEditingState(value) }
            })

            it.showLoadingDialogLiveData?.observe(this, Observer { isLoading ->
                if (isLoading == true) showLoadingDialog()
                else dismissLoadingDialog()
            })

            it.messageDialogLiveData?.observe(this, Observer { messageDialog ->
                messageDialog?.let { messageDialogPair ->
                    val messageId = messageDialogPair.first
                    // The pair carries the message resource id first and the title resource id
                    // second.
                    val titleId = messageDialogPair.second

                    showMessageDialog(getString(messageId), getString(titleId))
                }
            })
        }
    }

    // Called both from the observer and from onCreateOptionsMenu. Before the menu exists,
    // menuEditItem is null and only the adapter is updated; the menu catches up when it is
    // created.
    private fun updateEditingState(isEditing: Boolean) {
        adapter.isEditing = isEditing

        menuEditItem?.let {
            it.icon = if (isEditing) {
                ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp)
            } else {
                ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_white_24dp)
            }
        }
    }

    // Called by the adapter through CameraSelectionListener when a tile is tapped.
    override fun onCameraClicked(camera: Camera) {
        viewModel?.onCameraSelected(this, camera)
    }
}
