/*
 * Enumerates three operations: clearing a list, updating a list, removing a channel.
 */
package br.com.pelretra.guardianrefactor.video.models

enum class EventSubjectOperation {
    CLEAR_LIST, UPDATE_LIST, REMOVE_CHANNEL
}
