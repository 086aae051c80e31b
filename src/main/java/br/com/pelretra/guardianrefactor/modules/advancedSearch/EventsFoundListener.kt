/*
 * Callbacks for a listed event: play, download or share by channel and start time, or expand by
 * index.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch

interface EventsFoundListener {
  fun onPlayClicked(channelIndex: Int, startTime: Long)
  fun onDownloadClicked(channelIndex: Int, startTime: Long)
  fun onShareClicked(channelIndex: Int, startTime: Long)
  fun onExpandClicked(index: Int, isExpanded: Boolean)
}
