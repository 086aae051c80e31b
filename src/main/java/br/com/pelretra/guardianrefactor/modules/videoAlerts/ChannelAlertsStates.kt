package br.com.pelretra.guardianrefactor.modules.videoAlerts

/**
 * Both default to UNKNOWN; the view model emits this default when the status query fails.
 */
class ChannelAlertsStates (
    var sirenState: ChannelAlertState = ChannelAlertState.UNKNOWN,  //the siren state
    var lightState: ChannelAlertState = ChannelAlertState.UNKNOWN   //the light state

) {
}
