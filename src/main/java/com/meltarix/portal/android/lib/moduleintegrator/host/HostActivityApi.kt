/*
 * The drawer state and current main fragment that a host activity offers to modules.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host

import androidx.fragment.app.Fragment

interface HostActivityApi {
    fun isDrawerOpened(): Boolean
    fun closeDrawer()
    fun getCurrentMainFragment(): Fragment?
}
