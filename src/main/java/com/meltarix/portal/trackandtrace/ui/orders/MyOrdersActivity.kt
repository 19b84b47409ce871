/*
 * Shows the account's email and, if its smart-inbox categories include one of type ORDERS, that
 * category's name and unread count below it, as "name (4)".
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.MailboxService
import com.meltarix.portal.util.setContentViews
import com.meltarix.portal.util.textView

class MyOrdersActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as id 0, which matches no account, so the email is empty.
        val email = ComponentProvider.getApplicationComponent().preferences.getAccount(intent.getLongExtra("accountId", 0))?.email.orEmpty()
        val orders = MailboxService.smartInboxCategories(email).firstOrNull { it.type == ORDERS }
        setContentViews(textView(orders?.let { "$email\n${it.name} (${it.unreadCount})" } ?: email))
    }

    companion object {
        const val ORDERS = 11
    }
}
