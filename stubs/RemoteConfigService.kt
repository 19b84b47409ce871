// Stand-in for the provider's remote-config service ("cocos"): serves the config documents of
// services.json (registration URL, CardDAV switch, bucket, minimum version, onboarding UI, FAQ).
package com.meltarix.portal.stubs

object RemoteConfigService {
    fun fetch(document: String): String = StubData.json.getJSONObject("config").getJSONObject(document).toString()
}
