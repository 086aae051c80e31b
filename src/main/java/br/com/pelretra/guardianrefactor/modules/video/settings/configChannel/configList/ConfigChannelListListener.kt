/*
 * Callback that a list row uses to report which channel pair was tapped.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configList

import br.com.pelretra.guardianrefactor.video.models.ChannelPair

interface ConfigChannelListListener {

    fun onChannelClicked(channelPair: ChannelPair)
}
