/*
 * Key function that ignores its item and always returns null.
 */
package com.belnenia.braroria.classes

object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
