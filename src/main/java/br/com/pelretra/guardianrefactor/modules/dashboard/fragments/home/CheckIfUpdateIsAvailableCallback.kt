/*
 * Supplies one shared handler for an AppUpdateInfo result that ignores its argument.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import com.google.android.play.core.appupdate.AppUpdateInfo

/**
 * Stub Callback
 */
internal object CheckIfUpdateIsAvailableCallback : (AppUpdateInfo) -> Unit {

    override fun invoke(info: AppUpdateInfo) {}
}
