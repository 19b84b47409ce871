/*
 * A tracker receives a named section plus optional parameter text.
 */
package com.meltarix.portal.android.mail.tracking

interface TrackerSection {
    val name: String
}

interface Tracker {
    fun callTracker(trackerSection: TrackerSection, parameters: String?)
}
