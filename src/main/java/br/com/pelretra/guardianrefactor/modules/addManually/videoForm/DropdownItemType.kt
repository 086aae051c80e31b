/*
 * Names the three kinds a dropdown item can be tagged with.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.videoForm

enum class DropdownItemType {
  NO_GROUP,
  NEW_GROUP,
  GROUP
}
