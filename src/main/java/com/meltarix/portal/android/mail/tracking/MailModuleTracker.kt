/*
 * Forwards tracker calls to TrackingReceiver by section name, with an optional parameter string.
 */
package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.stubs.TrackingReceiver
import com.meltarix.portal.tracking.MailTrackerSections

class MailModuleTracker : Tracker {

    override fun callTracker(trackerSection: TrackerSection, parameters: String?) =
        TrackingReceiver.receive(trackerSection.name, parameters)

    fun callTracker(trackerSection: TrackerSection) = callTracker(trackerSection, null)

    /**
     * For example, folderType 0 and accountId 3 send "foldertype=0&accountid=3" under MAIL_LIST.
     */
    fun trackMailList(folderType: Int, accountId: Long) =
        callTracker(MailTrackerSections.MAIL_LIST, "foldertype=$folderType&accountid=$accountId")
}
