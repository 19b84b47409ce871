/*
 * Lets the user set or clear the PIN and buy premium. A successful purchase goes back to the
 * caller as an OK result with the iap_ extras, and the screen closes; a declined purchase leaves
 * the screen open with no result.
 */
package com.meltarix.portal.ui.settings

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.BillingService
import com.meltarix.portal.ui.pinlock.pinEditText
import com.meltarix.portal.util.button
import com.meltarix.portal.util.setContentViews
import de.web.mobile.android.mail.R

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pinLockManager = ComponentProvider.getApplicationComponent().pinLockManager
        val pinEditText = pinEditText()
        // An empty PIN field is passed as null, which clears the PIN just as the clear button
        // does.
        setContentViews(
            pinEditText,
            button(R.string.settings_set_pin) { pinLockManager.setPin(pinEditText.text.toString().ifEmpty { null }) },
            button(R.string.settings_clear_pin) { pinLockManager.setPin(null) },
            button(R.string.settings_buy_premium) { buyPremium() },
        )
    }

    private fun buyPremium() {
        // Null means nothing was bought, for example when payment wasn't accepted; returning
        // before setResult leaves the result unset.
        val purchase = BillingService.purchase(PREMIUM_SKU) ?: return
        setResult(RESULT_OK, Intent()
            .putExtra("iap_success", true)
            .putExtra("iap_purchase_token", purchase.token)
            .putExtra("iap_campaign", PREMIUM_CAMPAIGN)
            .putExtra("iap_sku", purchase.sku))
        finish()
    }

    private companion object {
        const val PREMIUM_SKU = "premium_monthly"
        const val PREMIUM_CAMPAIGN = "settings_premium"
    }
}
