/*
 * Steps of a migration run: IN_PROGRESS, then SUCCESSFUL or FAILED.
 */
package br.com.pelretra.guardianrefactor.modules.migration.dataMigration

enum class MigrationState {
    IN_PROGRESS,
    SUCCESSFUL,
    FAILED
}
