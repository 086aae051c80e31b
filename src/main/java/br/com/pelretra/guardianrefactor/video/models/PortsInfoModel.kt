/*
 * Groups five nullable, mutable string settings; as a data class it gets value equality and copy.
 */
package br.com.pelretra.guardianrefactor.video.models

data class PortsInfoModel (
    var maxNumberConnections: String?,
    var tcpPorts: String?,
    var httpPorts: String?,
    var httpsPorts: String?,
    var rtspPorts: String?
)
