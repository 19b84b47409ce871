/*
 * Opens an upselling page for an account, signed in with a one-time token; HostActivity implements
 * it.
 */
package com.meltarix.portal.upselling

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.ott.OTTJump

interface UpsellingOttJump {
    fun ottJump(account: Account?, ottJump: OTTJump)
}
