/*
 * Lists the names of every folder of the account whose id comes in the launch intent, one per
 * line. An unknown id or a missing extra finds no account, and the folder lookup then runs with an
 * empty email.
 */
package com.meltarix.portal.ui.foldermanagement

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.MailboxService
import com.meltarix.portal.util.setContentViews
import com.meltarix.portal.util.textView

class FolderManagementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = ComponentProvider.getApplicationComponent().preferences.getAccount(intent.getLongExtra("FolderManagementActivity.accountId", 0))
        setContentViews(textView(MailboxService.folders(account?.email.orEmpty()).joinToString("\n") { it.name }))
    }
}
