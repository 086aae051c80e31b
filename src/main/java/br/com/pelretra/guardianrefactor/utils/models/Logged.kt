/*
 * Successful-login variant of LoginResult with three mutable flags, each false by default.
 */
package br.com.pelretra.guardianrefactor.utils.models

class Logged(
        var shouldRunMigration: Boolean = false,
        var shouldShowOnboarding: Boolean = false,
        var resourcesLoaded : Boolean = false
): LoginResult()
