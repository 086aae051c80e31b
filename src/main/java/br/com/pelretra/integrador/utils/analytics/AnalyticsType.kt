/*
 * Selects the backend AnalyticsHelper uses; ALL sends to both.
 */
package br.com.pelretra.integrador.utils.analytics

enum class AnalyticsType {GOOGLEANALYTICS, FIREBASE, ALL}
