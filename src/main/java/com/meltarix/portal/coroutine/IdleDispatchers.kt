/*
 * Points to Dispatchers.IO under its own name.
 */
package com.meltarix.portal.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object IdleDispatchers {
    val IO: CoroutineDispatcher = Dispatchers.IO
}
