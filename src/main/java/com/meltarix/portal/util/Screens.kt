/*
 * Small view builders for screens built in code. setContentViews stacks the views vertically, in
 * argument order, in a LinearLayout with 48 px padding; textView and button build plain widgets.
 */
package com.meltarix.portal.util

import android.app.Activity
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

private const val PADDING = 48

fun Activity.setContentViews(vararg views: android.view.View) = setContentView(
    LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(PADDING, PADDING, PADDING, PADDING)
        views.forEach(::addView)
    },
)

fun Context.textView(text: CharSequence) = TextView(this).apply { this.text = text }

fun Context.button(textRes: Int, onClick: () -> Unit) = Button(this).apply {
    setText(textRes)
    setOnClickListener { onClick() }
}
