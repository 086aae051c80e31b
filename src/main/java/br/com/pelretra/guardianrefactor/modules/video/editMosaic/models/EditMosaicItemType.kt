/*
 * Row kinds in the mosaic editor list; their names are stored in parcels.
 */
package br.com.pelretra.guardianrefactor.modules.video.editMosaic.models

enum class EditMosaicItemType {
    EMPTY,
    CONTENT,
    PAGE_HEADER,
    HIDDEN_CONTENT,
    HIDDEN_CONTENT_HEADER
}
