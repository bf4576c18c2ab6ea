/*
 * Each line is written as the code in square brackets, a space, then the message, so code PLACE
 * with message "done" gives "[PLACE] done". The object holds no state, and callers pass the
 * verbose flag on every call.
 */
package logging

import android.util.Log

/**
 * Writes the library's log lines to android.util.Log at the matching level, with the code in
 * front of the message. Info and warn lines are written only when verbose is true; errors always.
 */
object ContinuityLogger {

    fun info(tag: String, code: String, message: String, verbose: Boolean) {
        if (verbose) Log.i(tag, "[$code] $message")
    }

    fun warn(tag: String, code: String, message: String, verbose: Boolean) {
        if (verbose) Log.w(tag, "[$code] $message")
    }

    fun error(tag: String, code: String, message: String, throwable: Throwable?, verbose: Boolean) {
        Log.e(tag, "[$code] $message", throwable)
    }
}
