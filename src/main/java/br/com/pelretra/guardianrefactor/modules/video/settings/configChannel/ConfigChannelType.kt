/*
 * Tells the list screen which group of channel settings to open.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel

import java.io.Serializable

enum class ConfigChannelType(val value: Int):Serializable{

    ENCODER(0),
    IMAGE_PARAMS(1)

}
