/*
 * Section names passed to trackers. Each constant fills TrackerSection.name through the enum's
 * built-in name, so renaming a constant changes what gets tracked.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

enum class MailTrackerSections : TrackerSection {
    LOGIN,
    MAIL_LIST,
    FOLDER_REFRESH,
    MAILVIEW_LOCK_APP,
    NAVIGATION_DRAWER_UP_SELLING_VIEW,
    NAVIGATION_DRAWER_UP_SELLING_CLICK,
    NAVIGATION_DRAWER_SMART_INBOX_COLLAPSE,
    NAVIGATION_DRAWER_SMART_INBOX_EXPAND,
    SMART_INBOX_ONBOARDING_DRAWER_ENTRY_CLICK,
    SMART_SERVICE_CATEGORY_CLICK,
}
