/*
 * Shows a menu of three event searches and opens the chosen one for the channel this screen was
 * started with. The channel comes in the SELECTED_CHANNELS extra and is passed unchanged, with the
 * search type, to each child screen. Bookmark ids returned by those screens are collected across
 * launches. The whole list goes back to the caller as the result when the user leaves by back or
 * the toolbar home button.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityAdvancedSearchBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.FaceEventsActivity
import br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.EventsActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class AdvancedSearchActivity : BaseActivity() {
  private lateinit var binding: ActivityAdvancedSearchBinding
  private var selectedChannel: ChannelPair? = null

  /**
   * Grows for the life of this activity, so ids from several child searches pile up, duplicates
   * included.
   */
  private val bookmarkIdList: ArrayList<Int> = arrayListOf()
  private val activityResultCb = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    handleActivityResult(result)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityAdvancedSearchBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // This is null when the extra is absent, and it is then forwarded as null.
    selectedChannel = intent.getParcelableExtra("SELECTED_CHANNELS")

    setupToolbar()
    setupListeners()
  }

  private fun setupToolbar() {
    setSupportActionBar(binding.advancedSearchToolbar.toolbar)
    title = getString(R.string.title_advanced_search)
    setCloseButton()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * The result has to be set before super.onBackPressed finishes the activity, or the caller would
   * not receive the list.
   */
  override fun onBackPressed() {
    Intent().putExtra("BOOKMARK_ID_LIST", bookmarkIdList).also { intent ->
      setResult(Activity.RESULT_OK, intent)
    }

    super.onBackPressed()
  }

  private fun handleActivityResult(result: ActivityResult) {
    // A child that returns no data, or no list, counts as an empty list, so nothing is added.
    val bookmarkIds = result.data?.getIntegerArrayListExtra("BOOKMARK_ID_LIST") ?: arrayListOf()

    // Filter invalid bookmark ids
    val validBookmarkIds = bookmarkIds.filter { it > 0 }

    // For example, a returned [3, 0, -1] adds only 3, after any ids already held.
    bookmarkIdList.addAll(validBookmarkIds)
  }

  private fun setupListeners() {
    binding.ivsLayout.setOnClickListener {
      startNewActivity(
        activity = EventsActivity::class.java,
        advancedSearchType = AdvancedSearchType.IVS
      )
    }
    binding.faceDetectionLayout.setOnClickListener {
      startNewActivity(
        activity = FaceEventsActivity::class.java,
        advancedSearchType = AdvancedSearchType.FACE_DETECTION
      )
    }
    // Face recognition and face detection open the same screen; only the search type passed to it
    // differs.
    binding.faceRecognitionLayout.setOnClickListener {
      startNewActivity(
        activity = FaceEventsActivity::class.java,
        advancedSearchType = AdvancedSearchType.FACE_RECOGNITION
      )
    }
  }

  private fun startNewActivity(activity: Class<*>, advancedSearchType: AdvancedSearchType) {
    val intent = Intent(this, activity)

    intent.putExtra("SELECTED_CHANNELS", selectedChannel)
    intent.putExtra(AdvancedSearchType.ADVANCED_SEARCH_TYPE, advancedSearchType)

    activityResultCb.launch(intent)
  }
}
