/*
 * Holds the fixed strings used by the analytics helpers: event categories, success and failure
 * labels, and action names. GAHelper sends the categories and actions unchanged. FirebaseHelper
 * turns actions into event names by lowercasing them and replacing spaces with underscores.
 */
package br.com.pelretra.integrador.utils.analytics

object Constants {

    object Analytics {

        /**
         * This is the maximum number of characters that truncateForFirebase keeps in each string
         * parameter value. Changing it changes how much every Firebase label, event type, profile
         * name, source and exception message can hold.
         */
        const val FIREBASE_PARAMETER_LIMIT = 97

        /**
         * Only GAHelper uses these, as the event category. Firebase events carry no category.
         */
        object Category {
            const val UI_EVENT = "UI Event"
            const val SDK_EVENT = "SDK Event"
            const val SESSION_EVENT = "Session Event"
        }

        object STATES {
            const val SUCCESS = "Sucesso"
            const val FAIL = "Falha"

            /**
             * Maps a boolean outcome to one of the two labels, so false gives FAIL.
             */
            fun success(success: Boolean): String {
                return if (success) SUCCESS else FAIL
            }

        }

        /**
         * GAHelper sends these unchanged as the action. FirebaseHelper lowercases them and
         * replaces spaces with underscores, so "Push Notification Ativa" becomes
         * "push_notification_ativa"; other characters such as ':' and accented letters stay as
         * they are.
         */
        object Action {
            const val GRID_COUT = "Videos visualizados em grid"
            /**
             * sendSessionEvent in FirebaseHelper matches this value and SIGN_UP exactly and sends
             * fixed event names for them, so editing either string breaks that mapping.
             */
            const val LOG_IN = "Login"
            const val SIGN_UP = "Cadastro"
            const val VIDEO_DEVICE_CONNECTION = "Conexão Dispositivo de Video"
            const val VIDEO_LIVE_PLAY = "Live Event"
            const val VIDEO_PLAYBACK = "Playback"
            const val VIDEO_RECONNECT = "Tentar Novamente Vídeo"
            const val OPEN_NOTIFICATION ="Abrir Push Notification"

            const val DASHBOARD_PLAY_VIDEO = "Dashboard: Play de Vídeo"
            const val EVENT_DETAILS_REPLAY_VIDEO = "Detalhe do Evento: Replay"
            const val CALL_POLICE = "Detalhe do Evento: Ligar p/ Polícia"
            const val EVENT_DETAILS_DEACTIVATE_ALARM = "Detalhe do Evento: Desativar"
            const val ALARM_ACTIVATED = "Alarme: Ativar"
            const val ALARM_DEACTIVATED = "Alarme: Desativar"
            const val ALARM_PARTIAL = "Alarme: Parcial"
            const val ALARM_RECONNECT = "Dashboard: Play de Vídeo"
            const val ALARM_PGM_TOGGLE = "PGM Alarme: alternado"

            const val FETCH_RECORD_EVENTS = "Fetch Record Events"
            const val PLAYBACK_INTERVAL_CHANGE = "Playback: mudança de amostragem"
            const val PLAYBACK_DATE_CHANGE = "Playback: mudança de data"
            const val PLAYBACK_TIMELINE_SCROLL = "Playback: scroll na timeline"

            const val PUSH_NOTIFICATIONS_ENABLED = "Push Notification Ativa"

            const val LINK_SECTOR = "Setor Vinculado"
            const val SKIP_ONBOARDING = "Pular Onboarding"

            const val LOG_OUT = "Logout"
        }

    }


}
