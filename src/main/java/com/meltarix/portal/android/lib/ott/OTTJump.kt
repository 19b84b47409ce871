/*
 * Immutable target url and campaign, with an optional referrer.
 */
package com.meltarix.portal.android.lib.ott

data class OTTJump(val url: String, val campaign: String, val referrer: String?)
