/*
 * Marker interface with no members; a type opts in just by implementing it.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module

interface NavigationDrawerFragmentApi
