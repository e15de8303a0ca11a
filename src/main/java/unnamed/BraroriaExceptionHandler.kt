/*
 * Reports coroutine failures handed to it by printing the exception message and then its full
 * stack trace.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class BraroriaExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * A null message prints as "null", and printStackTrace writes the trace to standard error, not
     * standard output.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val throwable = exception
        println("Error in BraroriaViewModel: ${throwable.message}")
        throwable.printStackTrace()
    }
}
