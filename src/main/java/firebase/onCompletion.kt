/*
 * Declares a generic success-or-error callback pair for asynchronous results.
 */
package firebase

/** Callback for an asynchronous auth or user-service call: one of the two is called once. */
interface onCompletion<T> {
    fun onSuccess(result: T)
    fun onError(e: Exception)
}
