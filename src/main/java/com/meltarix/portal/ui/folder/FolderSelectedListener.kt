/*
 * Callback that receives the id of the folder the user picked; MailListFragment implements it.
 */
package com.meltarix.portal.ui.folder

interface FolderSelectedListener {
    fun onFolderSelected(folderId: Long)
}
