/*
 * Shows the storage of one video device, found by the id in the intent. loadStorage asks the
 * device for its storage list and showStorage fills either the list or the empty-state card; each
 * micro SD row offers a format button that runs formatStorage, which reloads the list on success.
 * Both operations share one disposable, so starting one cancels the other, and onDestroy ends
 * whichever is running. Results arrive on the main thread and close the loading dialog before the
 * screen changes.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.storage

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityVideoHddInfoBinding
import br.com.pelretra.guardianrefactor.databinding.ItemStorageDeviceBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceStorage
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Lists the recorder's disks or the camera's micro SD card (STORAGE_DEVICE_INFO); a micro SD card
 * can be formatted (FORMAT_SD_CARD), after which the list is read again.
 */
class VideoDeviceStorageInfoActivity : BaseActivity() {
    private lateinit var binding: ActivityVideoHddInfoBinding
    private var disposable: Disposable? = null
    /**
     * Read from the intent on each use; a missing extra gives an empty id, which VideoManager is
     * then asked to look up like any other.
     */
    private val deviceId: String
        get() = intent.getStringExtra("VIDEO_DEVICE_ID") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoHddInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarStorageDevices.toolbar)
        title = getString(R.string.storage)
        setBackButton()

        loadStorage()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's back arrow behaves like the system back button.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun loadStorage() {
        // An unknown device shows the empty state straight away, with no dialog and no request.
        val device = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return showStorage(emptyList())
        showLoadingDialog()
        // Cancels a running load or format so only one reply can reach the screen.
        disposable?.dispose()
        disposable = device.channelOperation(ChannelOperation.STORAGE_DEVICE_INFO)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                dismissLoadingDialog()
                // The reply is untyped: anything that is not a list becomes an empty list, and
                // elements of another type are dropped, so a list of three with one foreign
                // element shows two rows.
                showStorage((result as? List<*>)?.filterIsInstance<VideoDeviceStorage>().orEmpty())
            }, {
                dismissLoadingDialog()
                showStorage(emptyList())
                // A VideoException carries its own message; any other error falls back to the
                // default one.
                showToast(getString((it as? VideoException)?.messageResource ?: R.string.default_error_message))
            })
    }

    private fun formatStorage(storage: VideoDeviceStorage) {
        // No device means the tap does nothing.
        val device = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return
        showLoadingDialog()
        disposable?.dispose()
        disposable = device.channelOperation(ChannelOperation.FORMAT_SD_CARD, storage = storage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissLoadingDialog()
                showToast(getString(R.string.success))
                // Reloads so the formatted card's new free space and status are shown; the reload
                // replaces this operation's handle.
                loadStorage()
            }, {
                dismissLoadingDialog()
                showToast(getString((it as? VideoException)?.messageResource ?: R.string.default_error_message))
            })
    }

    private fun showStorage(list: List<VideoDeviceStorage>) {
        val isEmpty = list.isEmpty()
        // The empty card and its text show only for an empty list, and the list view only
        // otherwise.
        binding.emptyStorageLayoutCardView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.emptyStorageText.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.storageListRecyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        // A new adapter is set each time, so the rows always match the last list given.
        binding.storageListRecyclerView.adapter = StorageAdapter(list)
    }

    private inner class StorageAdapter(private val items: List<VideoDeviceStorage>) :
        RecyclerView.Adapter<StorageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StorageViewHolder(
            ItemStorageDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

        override fun onBindViewHolder(holder: StorageViewHolder, position: Int) =
            holder.bind(items[position])

        override fun getItemCount() = items.size
    }

    private inner class StorageViewHolder(private val itemBinding: ItemStorageDeviceBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(storage: VideoDeviceStorage) {
            val context = itemBinding.root.context
            // Falls back to the partition name when the model is blank, for example empty or only
            // spaces.
            itemBinding.textViewCardTitle.text = storage.model.ifBlank { storage.partitionName }
            itemBinding.textViewStatusValue.text = context.getString(storage.status.messageResource)
            itemBinding.textViewOperationValue.text =
                context.getString(storage.operationType.messageResource)
            // formatFileSize turns the byte counts into units suited to the device's locale.
            itemBinding.textViewFreeStorageValue.text = Formatter.formatFileSize(context, storage.freeSpace)
            itemBinding.textViewTotalStorageValue.text = Formatter.formatFileSize(context, storage.totalSpace)
            // Only a micro SD card can be formatted; other disks hide the button.
            itemBinding.formatStorageButton.visibility = if (storage.isMicroSd) View.VISIBLE else View.GONE
            // Each row captures its own storage, so the format applies to the disk that was
            // tapped.
            itemBinding.formatStorageButton.setOnClickListener { formatStorage(storage) }
        }
    }
}
