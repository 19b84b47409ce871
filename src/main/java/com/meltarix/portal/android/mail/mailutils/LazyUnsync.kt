/*
 * Lazy without locking; access it from a single thread only.
 */
package com.meltarix.portal.android.mail.mailutils

fun <T> lazyUnsync(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
