package br.com.pelretra.guardianrefactor.utils.extensions

import com.jakewharton.rxrelay3.BehaviorRelay

/**
 * calls 'accept' in relay if item is different from previous
 */
fun <T : Any> BehaviorRelay<T>.acceptOnce(item: T) {
    // Compared with equals(), so an equal but distinct instance is also skipped.
    if (item != value)
        accept(item)
}
