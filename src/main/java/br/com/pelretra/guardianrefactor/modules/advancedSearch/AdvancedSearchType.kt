/*
 * Selects which event search to open; the companion key names the intent extra that carries it.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch

enum class AdvancedSearchType(val value: Int) {
  IVS(0),
  FACE_RECOGNITION(1),
  FACE_DETECTION(2);

  companion object {
    const val ADVANCED_SEARCH_TYPE = "ADVANCED_SEARCH_TYPE"
  }
}
