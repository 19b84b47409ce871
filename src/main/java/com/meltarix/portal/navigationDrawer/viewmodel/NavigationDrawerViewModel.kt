/*
 * Holds the drawer's folder data for one account. The account id, the selected folder and two
 * toggles live in the SavedStateHandle, so they survive process death. The folder lists are loaded
 * from MailboxService into fields and pushed to two LiveData streams by publishFolders, which
 * every state change ends in. updateFoldersData reloads both lists; it runs at creation and
 * whenever the current account's smart-inbox key changes in Preferences. The listener is
 * registered in init and removed in onCleared.
 */
package com.meltarix.portal.navigationDrawer.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.meltarix.portal.account.Account
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.MailboxService
import com.meltarix.portal.stubs.MailboxService.Folder
import com.meltarix.portal.ui.maillist.MailListFragment

class NavigationDrawerViewModel(private val state: SavedStateHandle) : ViewModel() {

    private val preferences = ComponentProvider.getApplicationComponent().preferences
    private val normalFolderListLiveData = MutableLiveData<List<Folder>>()
    private val virtualFolderListLiveData = MutableLiveData<List<Folder>>()
    /**
     * Unfiltered snapshots; the id and type lookups below read these, not the filtered LiveData.
     */
    private var normalFolders = emptyList<Folder>()
    private var virtualFolders = emptyList<Folder>()

    // Turning smart inbox on or off elsewhere (the onboarding) changes the smart-inbox folders.
    private val smartInboxListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "${getAccount()?.uuid}.${Account.SMART_INBOX}") updateFoldersData()
    }

    init {
        preferences.registerOnChangeListener(smartInboxListener)
        updateFoldersData()
    }

    override fun onCleared() = preferences.unregisterOnChangeListener(smartInboxListener)

    fun getNormalFolderListLiveData(): LiveData<List<Folder>> = normalFolderListLiveData

    fun getVirtualFolderListLiveData(): LiveData<List<Folder>> = virtualFolderListLiveData

    /**
     * A missing id reads as 0, which no stored account gets since ids start at 1, so getAccount is
     * then null and both lists are empty.
     */
    fun getAccountId() = state.get<Long>(MailListFragment.ACCOUNT_ID) ?: 0L

    fun getAccount() = preferences.getAccount(getAccountId())

    /**
     * The unified id -100 matches no stored account either, so getAccount is null for it too.
     */
    fun isUnifiedAccountId() = getAccountId() == UNIFIED_ACCOUNT_ID

    fun getSelectedFolderId() = state.get<Long>(MailListFragment.FOLDER_ID) ?: 0L

    fun setSelectedFolderId(folderId: Long) {
        state.set(MailListFragment.FOLDER_ID, folderId)
        publishFolders()
    }

    fun isSmartInboxFoldersCollapsed() = state.get<Boolean>(SMART_INBOX_COLLAPSED) == true

    fun switchCollapseVirtualFolders() {
        state.set(SMART_INBOX_COLLAPSED, !isSmartInboxFoldersCollapsed())
        publishFolders()
    }

    fun isShowingAllFolders() = state.get<Boolean>(SHOWING_ALL_FOLDERS) == true

    @Deprecated("The drawer's folders button is its only caller")
    fun switchSeeAllFolders() {
        state.set(SHOWING_ALL_FOLDERS, !isShowingAllFolders())
        publishFolders()
    }

    /**
     * False, not true, when there is no account, because null == false is false.
     */
    fun isTeaserVisible() = getAccount()?.isSmartInboxEnabled == false

    fun updateFoldersData() {
        val account = getAccount()
        // No account gives empty lists, and smart-inbox categories load only when the feature is
        // enabled.
        normalFolders = account?.let { MailboxService.folders(it.email) }.orEmpty()
        virtualFolders = account?.takeIf { it.isSmartInboxEnabled }?.let { MailboxService.smartInboxCategories(it.email) }.orEmpty()
        publishFolders()
    }

    fun updateAfterAccountChange(newAccountId: Long) {
        state.set(MailListFragment.ACCOUNT_ID, newAccountId)
        // Falls back to folder id 0 when the new account has no inbox.
        state.set(MailListFragment.FOLDER_ID, FolderHelper.getDefaultFolderId(newAccountId) ?: 0L)
        updateFoldersData()
    }

    /**
     * Normal folders are searched before virtual ones, so a type present in both returns the
     * normal folder's id.
     */
    fun getFolderIdFor(folderType: Int) = (normalFolders + virtualFolders).firstOrNull { it.type == folderType }?.id

    fun getNormalFolderTypeFor(folderId: Long) = normalFolders.firstOrNull { it.id == folderId }?.type

    fun getVirtualFolderTypeFor(folderId: Long) = virtualFolders.firstOrNull { it.id == folderId }?.type

    fun shouldShowUpSelling() = getAccount()?.isPremium == false

    /**
     * Null for premium users and when no account is found.
     */
    fun getUpSellingLinkUrl(upSellingUrl: String) = upSellingUrl.takeIf { shouldShowUpSelling() }

    private fun publishFolders() {
        normalFolderListLiveData.value =
            if (isShowingAllFolders()) normalFolders else normalFolders.filter { it.type != FolderHelper.USER_FOLDER }
        virtualFolderListLiveData.value = virtualFolders
    }

    companion object {
        const val UNIFIED_ACCOUNT_ID = -100L
        const val SMART_INBOX_COLLAPSED = "smartInboxCollapsed"
        const val SHOWING_ALL_FOLDERS = "showingAllFolders"
    }
}
