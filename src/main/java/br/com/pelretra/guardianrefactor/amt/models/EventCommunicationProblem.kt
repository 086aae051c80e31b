/*
 * Alarm problem with no extra data, built with fixed code 7.
 */
package br.com.pelretra.guardianrefactor.amt.models

class EventCommunicationProblem : AlarmProblem(7)
