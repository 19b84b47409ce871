/*
 * Shows a title from the stored onboarding_ui document, falling back to a bundled teaser string,
 * together with an activate button. The button turns smart inbox on for the account whose uuid
 * came in the intent, then closes the screen. Start it through getIntent so the uuid extra is set.
 */
package com.meltarix.portal.trackandtrace.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.util.button
import com.meltarix.portal.util.setContentViews
import com.meltarix.portal.util.textView
import de.web.mobile.android.mail.R

class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = ConfigHandler.config(this, ConfigHandler.ONBOARDING_UI).optString("title", getString(R.string.smart_inbox_teaser))
        setContentViews(textView(title), button(R.string.onboarding_activate) {
            // A missing or unknown uuid finds no account, so the tap only closes the screen.
            // Setting the flag fires the listeners registered on Preferences, such as the
            // drawer's.
            ComponentProvider.getApplicationComponent().preferences.getAccount(intent.getStringExtra(ACCOUNT_UUID).orEmpty())
                ?.isSmartInboxEnabled = true
            finish()
        })
    }

    companion object {
        private const val ACCOUNT_UUID = "accountUuid"

        fun getIntent(context: Context, accountUuid: String) =
            Intent(context, OnboardingActivity::class.java).putExtra(ACCOUNT_UUID, accountUuid)
    }
}
