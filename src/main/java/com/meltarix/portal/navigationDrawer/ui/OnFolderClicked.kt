/*
 * Callback for a tap on a folder, given its id.
 */
package com.meltarix.portal.navigationDrawer.ui

interface OnFolderClicked {
    fun onFolderClicked(folderId: Long)
}
