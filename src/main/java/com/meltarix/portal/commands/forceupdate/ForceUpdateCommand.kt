/*
 * Decides whether this build is too old. It may refresh the cocos document first, then compares
 * the build's version code with the document's minimum and stores the answer in the settings file.
 */
package com.meltarix.portal.commands.forceupdate

import com.meltarix.portal.MailApplication
import com.meltarix.portal.commands.CocosCommandProvider
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.mail.BuildConfig

class ForceUpdateCommand(private val useStoredConfig: Boolean) {

    fun doCommand() {
        val context = MailApplication.instance
        if (!useStoredConfig) CocosCommandProvider(context).cocosConfigCommand.doCommand()
        // A missing key reads as 0, so without a stored document no update is forced; code 40
        // against a minimum of 42 stores true.
        val minimumVersionCode = ConfigHandler.config(context, ConfigHandler.COCOS).optInt("minimum_version_code")
        MailApplication.settings(context).edit()
            .putBoolean(FORCE_UPDATE_NEEDED, BuildConfig.VERSION_CODE < minimumVersionCode).apply()
    }

    companion object {
        const val FORCE_UPDATE_NEEDED = "force_update_needed"
    }
}
