/*
 * Helpers for the Robolectric tests. views flattens the visible view tree in depth-first order,
 * texts and the Activity extensions read or drive that tree, and waitUntil advances the main
 * looper between checks so work posted to the main thread gets to run.
 */
package com.meltarix.portal

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, 5 s at most. */
fun waitUntil(condition: () -> Boolean) {
    // The 5 s limit is wall-clock time, while each pass also moves the looper's clock by 20 ms;
    // the condition is first checked after one idle pass.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/**
 * Hidden or gone views are dropped with their whole subtree; the order is the view itself, then
 * its children from first to last.
 */
fun views(view: View): List<View> =
    if (view.visibility != View.VISIBLE) emptyList()
    else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

/** The texts (or else the hints) that [view] shows. */
fun texts(view: View) = views(view).filterIsInstance<TextView>().mapNotNull { it.text.ifEmpty { it.hint }?.toString() }

fun Activity.texts() = texts(window.decorView)

/** Taps the row or view that shows [text]. */
fun Activity.tap(text: String) {
    val view = views(window.decorView).first { it is TextView && it.text.toString() == text }
    ((view.parent as View).takeIf { it.hasOnClickListeners() } ?: view).performClick()
    // An always-true condition just idles the main looper once, so the click's effects run before
    // returning.
    waitUntil { true }
}

/**
 * Types into the first visible EditText of the screen.
 */
fun Activity.enter(text: String) = views(window.decorView).filterIsInstance<EditText>().first().setText(text)
