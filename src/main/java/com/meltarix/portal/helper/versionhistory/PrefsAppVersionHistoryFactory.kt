/*
 * Keeps a comma-separated list of app version names in the settings file. recordVersion appends
 * only when the last entry differs, so repeated starts of one version add nothing: "1.0,1.1" plus
 * "1.1" stays the same, while plus "1.2" it becomes "1.0,1.1,1.2".
 */
package com.meltarix.portal.helper.versionhistory

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.MailApplication

class PrefsAppVersionHistoryFactory {

    fun appVersionHistoryInfo(context: Context) = AppVersionHistoryInfo(MailApplication.settings(context))
}

class AppVersionHistoryInfo(private val preferences: SharedPreferences) {

    fun versionHistory(): String = preferences.getString(KEY_VERSION_HISTORY, "")!!

    fun recordVersion(versionName: String) {
        val history = versionHistory()
        if (history.substringAfterLast(',') != versionName) {
            preferences.edit().putString(KEY_VERSION_HISTORY, if (history.isEmpty()) versionName else "$history,$versionName").apply()
        }
    }

    private companion object {
        const val KEY_VERSION_HISTORY = "app_version_history"
    }
}
