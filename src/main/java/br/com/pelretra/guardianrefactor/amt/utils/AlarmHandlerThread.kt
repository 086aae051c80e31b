/*
 * Runs posted commands on a background looper thread, holding commands posted before the looper is
 * ready in a queue and replaying them in order once it starts.
 */
package br.com.pelretra.guardianrefactor.amt.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import java.util.LinkedList

class AlarmHandlerThread : HandlerThread("AlarmHandlerThread", Process.THREAD_PRIORITY_BACKGROUND) {

    private val tempQueue = LinkedList<Pair<Runnable, Boolean>>()
    private var handler: Handler? = null

    @Synchronized
    fun postAlarmCommand(priority: Boolean = false, runnable: Runnable) {
        handler?.run {
            postRunnable(this, runnable, priority)
        } ?: run {
            tempQueue.add(runnable to priority)
        }
    }

    @Synchronized
    override fun onLooperPrepared() {
        val h = Handler(looper)
        while (tempQueue.isNotEmpty()) {
            val r = tempQueue.poll()
            r?.run {
                postRunnable(h, first, second)
            }
        }
        // Set only after the backlog is posted, so later calls cannot jump ahead of queued
        // commands; both methods hold the object lock.
        handler = h
    }

    private fun postRunnable(handler: Handler, r: Runnable, forcePriority: Boolean) {
        if (forcePriority) {
            handler.postAtFrontOfQueue(r)
        } else {
            handler.post(r)
        }
    }
}
