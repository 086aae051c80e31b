package br.com.pelretra.integrador.utils.events

/**
 * EventBus message: "TOKEN_REFRESHED" or "SETTINGS_CLOSED".
 */
class MessageEvent(val message: String)
