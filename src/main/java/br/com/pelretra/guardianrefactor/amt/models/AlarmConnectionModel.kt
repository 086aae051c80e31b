/*
 * Holds a device's MAC, ID and password together with its IP receiver settings and connection
 * flags.
 */
package br.com.pelretra.guardianrefactor.amt.models

data class AlarmConnectionModel (
    var mac: String,
    var deviceId: String,
    var password: String,
    var ipReceiverAddress: String,
    var ipReceiverPort: String,
    var ipReceiverAccount: String,
    var connections: AlarmConnections
)
