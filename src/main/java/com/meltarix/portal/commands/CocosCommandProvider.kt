/*
 * Each command fetches one named document from RemoteConfigService and stores it through
 * ConfigHandler under the same name, replacing the earlier copy. The provider just groups one
 * command per document.
 */
package com.meltarix.portal.commands

import android.content.Context
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.stubs.RemoteConfigService

class CocosCommandProvider(context: Context) {
    val cocosConfigCommand = CocosConfigCommand(context, ConfigHandler.COCOS)
    val onboardingUIConfigCommand = CocosConfigCommand(context, ConfigHandler.ONBOARDING_UI)
    val faqConfigCommand = CocosConfigCommand(context, ConfigHandler.FAQ)
}

class CocosConfigCommand(private val context: Context, private val document: String) {
    fun doCommand() = ConfigHandler.store(context, document, RemoteConfigService.fetch(document))
}
