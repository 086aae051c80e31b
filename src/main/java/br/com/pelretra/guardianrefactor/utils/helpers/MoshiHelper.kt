/*
 * Builds a new Moshi instance on each call. MoshiDateAdapter is added before the reflective Kotlin
 * factory, so it takes precedence for the types it handles.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import br.com.pelretra.guardianrefactor.utils.network.adapters.MoshiDateAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiHelper {
    fun getDefaultInstance(): Moshi =
        Moshi.Builder()
            .add(MoshiDateAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
}
