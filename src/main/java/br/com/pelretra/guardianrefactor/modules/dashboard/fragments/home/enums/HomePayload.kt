/*
 * Fifteen markers: loading, stop-loading, panic and PGM expansion, each mirrored by an
 * ELETRICFIER_ variant, plus shock-loading, group-name, card-loading, group-edit and
 * channel-refresh toggles.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums

enum class HomePayload {
    LOADING,
    STOP_LOADING,
    PANIC,
    EXPAND_PGM,
    ELETRICFIER_LOADING,
    ELETRICFIER_SHOCK_LOADING,
    ELETRICFIER_STOP_LOADING,
    ELETRICFIER_PANIC,
    ELETRICFIER_EXPAND_PGM,
    SHOW_GROUP_NAME,
    HIDE_GROUP_NAME,
    SHOW_CARD_LOADING,
    HIDE_CARD_LOADING,
    EDIT_GROUP,
    REFRESH_CHANNELS,
}
