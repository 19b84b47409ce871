/*
 * Confirms a purchase by showing the purchased string filled with the product id from the launch
 * intent, as in Purchased: premium_monthly. The extra keys are private, so getIntent is the way to
 * build that intent; launching the activity any other way leaves the product id null.
 */
package com.meltarix.portal.ui.checkmarkscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.util.setContentViews
import com.meltarix.portal.util.textView
import de.web.mobile.android.mail.R

class CheckMarkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViews(textView(getString(R.string.check_mark_purchased, intent.getStringExtra(PRODUCT_ID))))
    }

    companion object {
        private const val PURCHASE_TOKEN = "purchaseToken"
        private const val CAMPAIGN = "campaign"
        private const val PRODUCT_ID = "productId"

        fun getIntent(context: Context?, purchaseToken: String, campaign: String, productId: String) =
            Intent(context, CheckMarkActivity::class.java)
                .putExtra(PURCHASE_TOKEN, purchaseToken)
                .putExtra(CAMPAIGN, campaign)
                .putExtra(PRODUCT_ID, productId)
    }
}
