/*
 * Kinds of change: add, edit, delete, or a group-level edit.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums

enum class UpdateOperation {
    ADD,
    EDIT,
    DELETE,
    EDIT_GROUP,
}
