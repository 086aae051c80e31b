/*
 * Lists the states a video connection can be in; no transitions are defined here.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

enum class VideoConnectionState {
	NOT_INITIALIZED,
	CONNECTED,
	DISCONNECTED,
	WAITING_RECONNECT,
	CONNECTING,
	CONNECTION_ERROR
}
