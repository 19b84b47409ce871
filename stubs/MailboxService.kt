// Stand-in for the provider's mailbox service: the folders with their unread counts and the
// smart-inbox categories of the mailboxes in services.json.
package com.meltarix.portal.stubs

object MailboxService {

    data class Folder(val id: Long, val type: Int, val name: String, val unreadCount: Int)

    fun folders(email: String) = list(email, "folders")

    fun smartInboxCategories(email: String) = list(email, "categories")

    private fun list(email: String, key: String): List<Folder> {
        val folders = StubData.mailbox(email)?.optJSONArray(key) ?: return emptyList()
        return (0 until folders.length()).map(folders::getJSONObject).map {
            Folder(it.getLong("id"), it.getInt("type"), it.getString("name"), it.getInt("unread"))
        }
    }
}
