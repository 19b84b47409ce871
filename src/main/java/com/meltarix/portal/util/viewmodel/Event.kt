/*
 * Wraps a value so that only the first getContentIfNotHandled call receives it, and every later
 * call gets null.
 */
package com.meltarix.portal.util.viewmodel

class Event<out T>(private val content: T) {

    private var isHandled = false

    fun getContentIfNotHandled(): T? = if (isHandled) null else content.also { isHandled = true }
}
