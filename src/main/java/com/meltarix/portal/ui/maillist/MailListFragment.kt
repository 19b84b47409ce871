/*
 * Shows the selected account and folder as padded text, and keeps both ids in the fragment
 * arguments. Picking a folder stores the new id there, redraws the text and marks the folder as
 * selected in the host's drawer.
 */
package com.meltarix.portal.ui.maillist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.MailboxService
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.folder.FolderSelectedListener

class MailListFragment : Fragment(), FolderSelectedListener {

    private lateinit var folderTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(requireContext()).apply {
            textSize = TEXT_SIZE
            setPadding(PADDING, PADDING, PADDING, PADDING)
            // Assigned before showFolder runs, because showFolder writes to this field.
            folderTextView = this
            showFolder()
        }

    override fun onFolderSelected(folderId: Long) {
        // Arguments survive recreation, so the chosen folder does too.
        requireArguments().putLong(FOLDER_ID, folderId)
        showFolder()
        (activity as? HostActivity)?.navigationDrawerFragment?.setSelectedFolder(folderId)
    }

    private fun showFolder() {
        val account = ComponentProvider.getApplicationComponent().preferences.getAccount(requireArguments().getLong(ACCOUNT_ID))
        val email = account?.email.orEmpty()
        val folderId = requireArguments().getLong(FOLDER_ID)
        // Smart inbox categories are searched together with the folders, so a category id resolves
        // as well; the first match wins.
        val folder = (MailboxService.folders(email) + MailboxService.smartInboxCategories(email)).firstOrNull { it.id == folderId }
        // A match shows the email above name and unread count, so Spam with 7 unread reads Spam
        // (7). No match shows only the email, which is empty when the account is unknown.
        folderTextView.text = folder?.let { "$email\n${it.name} (${it.unreadCount})" } ?: email
    }

    companion object {
        const val ACCOUNT_ID = "MailListFragment.AccountId"
        const val FOLDER_ID = "MailListFragment.FolderId"
        private const val PADDING = 48
        private const val TEXT_SIZE = 20f

        fun newInstance(accountId: Long, folderId: Long) = MailListFragment().apply {
            arguments = Bundle().apply {
                putLong(ACCOUNT_ID, accountId)
                putLong(FOLDER_ID, folderId)
            }
        }
    }
}
