/*
 * Three states of a fetch: in progress, succeeded, or failed.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums

enum class ResourcesFetchState {
    LOADING,
    LOADED,
    FAILED_TO_LOAD,
}
