package br.com.pelretra.integrador.amt

/**
 * The error AlarmCommunicationAmtRepository emits when a command to the panel gets no reply.
 */
class LostConnectionException : Exception()
