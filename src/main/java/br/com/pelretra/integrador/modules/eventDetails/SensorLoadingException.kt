/*
 * Exception type that carries only a message string.
 */
package br.com.pelretra.integrador.modules.eventDetails

class SensorLoadingException(message: String) : Exception(message)
