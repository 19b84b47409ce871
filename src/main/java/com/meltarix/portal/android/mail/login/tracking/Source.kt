/*
 * Tracking sources, each carrying the parameter text sent for it.
 */
package com.meltarix.portal.android.mail.login.tracking

enum class Source(val label: String) {
    LOGIN_SCREEN("source=login_screen"),
}
