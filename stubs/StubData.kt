// Stand-in data: the mailboxes and the remote config that the stand-ins in this folder serve,
// read from services.json beside them.
package com.meltarix.portal.stubs

import org.json.JSONObject

object StubData {
    val json: JSONObject by lazy { JSONObject(StubData::class.java.getResource("/services.json")!!.readText()) }

    fun mailbox(email: String): JSONObject? {
        val mailboxes = json.getJSONArray("mailboxes")
        return (0 until mailboxes.length()).map(mailboxes::getJSONObject)
            .firstOrNull { it.getString("email").equals(email, ignoreCase = true) }
    }
}
