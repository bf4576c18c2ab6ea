/*
 * A single process-wide instance keeps the last published status and a list of listener lambdas.
 * updateStatus stores the status first and then calls each listener synchronously on the caller's
 * thread, so a listener that reads getCurrentStatus sees the new value.
 */
package tv.vizbee.screen.status.api

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the current continuity status and hands every published status to the subscribers.
 */
class VizbeeContinuityStatusManager private constructor() {
    companion object {
        private val instance = VizbeeContinuityStatusManager()

        @JvmStatic
        fun getInstance(): VizbeeContinuityStatusManager = instance
    }

    private var currentStatus: VizbeeContinuityStatus? = null
    /**
     * Copy-on-write lets a listener unsubscribe while forEach is running without a
     * ConcurrentModificationException; the running loop keeps going over the earlier snapshot.
     */
    private val listeners = CopyOnWriteArrayList<(VizbeeContinuityStatus) -> Unit>()

    /**
     * Null until a first status is published.
     */
    fun getCurrentStatus(): VizbeeContinuityStatus? = currentStatus

    /**
     * Returns the function that ends this subscription.
     */
    fun subscribe(listener: (VizbeeContinuityStatus) -> Unit): () -> Unit {
        listeners.add(listener)
        return { listeners.remove(listener) }
    }

    /**
     * Makes the status the current one and hands it to every subscriber.
     */
    fun updateStatus(status: VizbeeContinuityStatus) {
        currentStatus = status
        listeners.forEach { it(status) }
    }
}
