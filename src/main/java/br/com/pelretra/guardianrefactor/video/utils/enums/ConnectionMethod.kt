/*
 * Lists three connection methods, IP, DDNS and P2P, with no numeric codes.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

enum class ConnectionMethod {
    IP,
    DDNS,
    P2P
}
